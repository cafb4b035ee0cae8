package com.alterio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.alterio.TestSupport;
import com.alterio.common.inface.SDKManager;
import com.alterio.sdk.activity.DDLGooglePayActivity;
import com.alterio.sdk.activity.DDLMoLPayWebActivity;
import com.alterio.sdk.activity.DDLMolEWalletPayActivity;
import com.alterio.sdk.activity.DDLPaywaySwitchActivity;
import com.alterio.sdk.activity.gpPayUtil.BillingHelper;
import com.alterio.sdk.util.ResourceUtil;
import com.alterio.stub.PayApi;
import com.bluepay.pay.BluePay;
import com.kochava.base.Tracker;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The payment jobs, each from the game's pay("account_server") after a login through the login page. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /**
     * Host activity whose shadow reports every screen the SDK starts from it.
     */
    private Activity game;

    @Before
    public void initSdk() throws Exception {
        game = TestSupport.gameActivity();
        SDKManager.init();
        // The recorders are static, so clearing them here leaves each test only its own messages
        // and events.
        UnityPlayer.messages.clear();
        Tracker.events.clear();
        // The channel list arrives in the background after init; pay passes on what it has.
        final Field channels = AlteRioSDK.class.getDeclaredField("mChannel");
        channels.setAccessible(true);
        // PayApi lists 22 channels with one (DISABLED) switched off, so init has finished loading
        // once 21 channels are held.
        TestSupport.waitFor(() -> ((List<?>) channels.get(null)).size() == PayApi.CHANNELS.length - 1);
    }

    /** Logs in as the login page does (through its bridge, loginCallBack), then the game pays for account 1001 on server 7. */
    private Intent payAfterLogin(String userType) throws Exception {
        SDKManager.login();
        Activity page = Robolectric.buildActivity(UserSystemActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The uid goes under the blank key, as AccountApi's Facebook answer does. The JSON is
        // URL-encoded and passed as the single element of a JSON array of arguments.
        String answer = URLEncoder.encode(new JSONObject().put("", "42").put("UserName", "alice").put("Token", "tk")
                .put("ChangedPassword", "1").put("BindType", "1").put("UserType", userType).toString(), "UTF-8");
        ((BaseWebViewActivity.JSBridge) shadowOf(web).getJavascriptInterface("ddl")).call("loginCallBack", new JSONArray().put(answer).toString());
        // Login is complete once the game receives uid, name, token and ChangedPassword joined by
        // "&@&".
        TestSupport.waitFor(() -> UnityPlayer.messages.contains("UI_ThirdLogin OnMessageAsia 42&@&alice&@&tk&@&1"));
        SDKManager.pay("1001_7");
        // Runs the work pay posted to the main thread, so the screen it opens is started before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(game).getNextStartedActivity();
    }

    private Activity picker() throws Exception {
        // User type 1 is a regular account, so pay leads to the picker rather than to binding.
        return Robolectric.buildActivity(DDLPaywaySwitchActivity.class, payAfterLogin("1")).setup().get();
    }

    /** Clicks the channel's row in the picker; gives what that started, if anything. */
    private static Intent pick(Activity picker, String channel) {
        ExpandableListView list = picker.findViewById(ResourceUtil.getId(picker, "ddl_pay_switch_list"));
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Scans every group and child for the channel; when none matches, nothing is clicked and
        // the result is whatever was started last, or null.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (channel.equals(adapter.getChild(g, c))) {
                    // Flat list positions only count children of expanded groups, so the group is
                    // expanded before its child's position is computed.
                    list.expandGroup(g);
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                }
            }
        }
        return shadowOf(picker).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails early when the intent targets another screen, instead of building the wrong
        // activity.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, String name) {
        return activity.getString(ResourceUtil.getStringId(activity, name));
    }

    private static WebView molPage(Activity web) throws Exception {
        final WebView view = web.findViewById(ResourceUtil.getId(web, "ddl_pay_web_view"));
        // The page URL arrives only after an asynchronous server call, so the view is returned
        // once something has been loaded.
        TestSupport.waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        return view;
    }

    @Test
    public void payOpensTheChannelPickerGroupedAsTheListSaysWithoutTheDisabledChannel() throws Exception {
        // Called with a null first argument before any login, pay only shows the open-failed
        // toast.
        AlteRioSDK.pay(null, "7", "1001");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text(game, "ddl_open_paypage_faild"), ShadowToast.getTextOfLatestToast());

        Activity picker = picker();
        ExpandableListAdapter adapter = ((ExpandableListView) picker.findViewById(ResourceUtil.getId(picker, "ddl_pay_switch_list"))).getExpandableListAdapter();
        List<String> groups = new ArrayList<String>();
        List<Object> children = new ArrayList<Object>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Each group is a string resource id, written as its entry name plus child count.
            // BluePay, for example, has ten bp channels minus DISABLED, which gives 9.
            groups.add(picker.getResources().getResourceEntryName((Integer) adapter.getGroup(g)) + " " + adapter.getChildrenCount(g));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                children.add(adapter.getChild(g, c));
            }
        }
        assertEquals("[ddl_pay_google_first 1, ddl_pay_bluepay_first 9, ddl_pay_molcard_first 5, ddl_pay_molewallet_first 2]", groups.toString());
        assertFalse(children.contains(PayApi.DISABLED));
    }

    @Test
    public void aGuestIsSentToBindingInsteadOfPaying() throws Exception {
        // User type 50 is a guest, so pay reopens the login page with the bind-account flag
        // instead of paying.
        Intent bind = payAfterLogin("50");
        assertEquals(UserSystemActivity.class.getName(), bind.getComponent().getClassName());
        assertTrue(bind.getBooleanExtra("showBindAccount", false));
    }

    @Test
    public void bluePayCardAnswersFailUnlessPaidThenTracksThePayment() throws Exception {
        Activity picker = picker();
        // With a paid price of 0, the card payment answers Fail.
        BluePay.setPaidPrice(0);
        pick(picker, "second_bp12call");
        // The expected id holds server 7, account 1001 and uid 42 around a run of digits.
        assertTrue(BluePay.lastTransactionId, BluePay.lastTransactionId.matches("a_7_\\d+_1001_42_1"));
        assertEquals("12call", BluePay.lastPublisher);
        assertEquals("Fail", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // A price of 9900 is tracked as "99.0", and the finally block resets the price so other
        // tests start unpaid.
        BluePay.setPaidPrice(9900);
        try {
            pick(picker, "second_bp12call");
        } finally {
            BluePay.setPaidPrice(0);
        }
        assertEquals("Success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(Tracker.events.contains("sdk_blue_pay_android={\"price\":\"99.0\",\"puid\":\"uid42\"}"));
    }

    @Test
    public void molCardPostsTheSignedOrderAndLoadsThePaymentPageUnlessRefused() throws Exception {
        Activity picker = picker();
        WebView page = molPage(open(DDLMoLPayWebActivity.class, pick(picker, "second_molpointscard")));
        // Card channels send no amount or currency, so both parameters are empty. The referenceId
        // carries account 1001 and server 7.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl()
                .matches("https://passport\\.sdk-host\\.example:447/pay/mol/page\\?referenceId=a_1001_\\d+_7_1&amount=&currencyCode="));

        String secret = PayApi.molSecretKey;
        // With a different secret, the MD5 that PayApi computes no longer matches the app's
        // signature, so the request is refused with 403.
        PayApi.molSecretKey = "not-the-app-secret";
        // Cleared so that the wait below sees only this request's refusal.
        PayApi.lastRefusal = null;
        try {
            Activity refused = open(DDLMoLPayWebActivity.class, pick(picker, "second_mol12call"));
            TestSupport.waitFor(() -> PayApi.lastRefusal != null);
            assertEquals("invalid signature", PayApi.lastRefusal);
            assertNull(shadowOf((WebView) refused.findViewById(ResourceUtil.getId(refused, "ddl_pay_web_view"))).getLastLoadedUrl());
        } finally {
            PayApi.molSecretKey = secret;
        }
    }

    @Test
    public void molEWalletItemThreePaysProductThreesPriceOnTheMolPage() throws Exception {
        Activity wallet = open(DDLMolEWalletPayActivity.class, pick(picker(), "second_molpoints"));
        // Item 3 is the 9.99 offer worth 680 game coins, and that price and USD reach the MOL page
        // URL.
        wallet.findViewById(ResourceUtil.getId(wallet, "ddl_mol_pay_item_3")).performClick();
        Intent order = shadowOf(wallet).getNextStartedActivity();
        assertEquals("9.99", order.getStringExtra("mol_price_key"));
        assertEquals(680, order.getIntExtra("mol_gamecoin_key", 0));
        assertTrue(shadowOf(molPage(open(DDLMoLPayWebActivity.class, order))).getLastLoadedUrl().endsWith("&amount=9.99&currencyCode=USD"));
    }

    @Test
    public void googlePlayTellsThePlayerWhenUnpaidOrRefusedAndChecksAndConsumesAPaidPurchase() throws Exception {
        ActivityController<DDLGooglePayActivity> screen = Robolectric.buildActivity(DDLGooglePayActivity.class,
                pick(picker(), "second_google")).setup();
        DDLGooglePayActivity shop = screen.get();
        shop.findViewById(ResourceUtil.getId(shop, "ddl_google_pay_item_1")).performClick();
        Intent purchase = shadowOf(shop).getNextStartedActivity();
        assertEquals("gems_60", purchase.getStringExtra("productId"));
        // The started intent already carries the store's answer extras, so it is handed back as
        // the result data. With no paid flag, the answer is cancelled and a failure toast follows.
        shadowOf(shop).receiveResult(purchase, Activity.RESULT_OK, purchase);
        assertEquals(text(shop, "ddl_google_pay_failed"), ShadowToast.getTextOfLatestToast());

        // A paid purchase whose signature is not the store's is refused by the server check and kept.
        BillingHelper.setNextPurchasePaid(true);
        shop.findViewById(ResourceUtil.getId(shop, "ddl_google_pay_item_3")).performClick();
        // The forged signature no longer matches BillingHelper.sign, so google/verify refuses the
        // purchase and gems_680 is left unconsumed.
        purchase = shadowOf(shop).getNextStartedActivity().putExtra("INAPP_DATA_SIGNATURE", "forged");
        final int toasts = ShadowToast.shownToastCount();
        shadowOf(shop).receiveResult(purchase, Activity.RESULT_OK, purchase);
        // The server check is asynchronous, and a new toast marks its end.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertTrue(BillingHelper.owns("gems_680"));

        BillingHelper.setNextPurchasePaid(true);
        shop.findViewById(ResourceUtil.getId(shop, "ddl_google_pay_item_2")).performClick();
        purchase = shadowOf(shop).getNextStartedActivity();
        shadowOf(shop).receiveResult(purchase, Activity.RESULT_OK, purchase);
        // Waits until the last tracked event is the Google payment, which follows a successful
        // server check.
        TestSupport.waitFor(() -> !Tracker.events.isEmpty() && Tracker.events.get(Tracker.events.size() - 1).startsWith("sdk_google_pay_android="));
        String orderId = new JSONObject(purchase.getStringExtra("INAPP_PURCHASE_DATA")).getString("orderId");
        assertEquals("sdk_google_pay_android={\"productId\":\"gems_300\",\"orderId\":\"" + orderId + "\",\"puid\":\"uid42\"}",
                Tracker.events.get(Tracker.events.size() - 1));
        // A verified purchase is consumed, so gems_300 can be bought again.
        assertFalse(BillingHelper.owns("gems_300"));
        screen.destroy();
        // Destroying the shop screen clears the SDK's Google Play manager.
        assertNull(AlteRioSDK.getGpPayManager());
    }
}
