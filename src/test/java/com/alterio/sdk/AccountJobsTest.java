/*
 * Each test starts the game through restartGame, calls the SDK as the game would, and opens
 * UserSystemActivity from the intent the SDK started. It then plays the page's side with post() to
 * the account server and js() through the "ddl" bridge. Results are checked in
 * UnityPlayer.messages, the float window and menu, the stored preferences and the
 * LoginRegisterCallback's record. Accounts live on the server and preferences survive restartGame,
 * so new names come from newName and some tests rely on what an earlier step stored. openPage
 * consumes the started intent, so every step that starts the page is followed by exactly one
 * openPage.
 */
package com.alterio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alterio.TestSupport;
import com.alterio.common.inface.SDKManager;
import com.alterio.sdk.callback.LoginRegisterCallback;
import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.floatwindow.FloatWindowManager;
import com.alterio.sdk.util.SharedPreferencesUtil;
import com.alterio.sdk.util.Strings;
import com.alterio.sdk.util.UtilMD5;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.kochava.base.Tracker;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs from the game's SDKManager calls, against the server stand-in. The login page's
 * JavaScript does not run here: its steps are made as it makes them, its server calls by post()
 * and its calls into the activity through the bridge the activity registered.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The base that post() adds each action to; the page's modalInit call must receive this same
     * value.
     */
    private static final String API = "https://passport.sdk-host.example:447/api/";
    /**
     * Must match the app id init reads, as initKeepsTheAppBuildsTheMenuAndLoadsTheChannels
     * asserts, because the sign depends on it.
     */
    private static final String APP_ID = "YOUR_APP_ID";
    /**
     * The server keeps every account, so names combine nanoTime with this counter to stay unique
     * across tests.
     */
    private static int accounts;

    private Activity game;
    private ActivityController<UserSystemActivity> page;
    private WebView web;
    /**
     * Slot 0 holds what normalRegisterSuccess got, or Facebook's isRegister flag; slot 1 holds the
     * Facebook UserInfo.
     */
    private final Object[] registered = new Object[2];

    @Before
    public void startGame() throws Exception {
        // isHide is static, so a hide from an earlier test would otherwise keep the float button
        // away.
        FloatWindowManager.isHide = false;
        // With no current Facebook token, a Facebook login has to go through LoginManager.
        AccessToken.setCurrentAccessToken(null);
        AlteRioSDK.setLoginRegisterCallback(new LoginRegisterCallback() {
            public void normalRegisterSuccess(String accountName) { registered[0] = accountName; }
            public void facebookRegisterSuccess(boolean isRegister, UserInfo userInfo) { registered[0] = isRegister; registered[1] = userInfo; }
        });
        restartGame();
    }

    /** A new start of the game: what the SDK kept in memory is gone, what it stored is not. */
    private void restartGame() throws Exception {
        // Dropping the static SDK object makes init build a new one, as on a new start; the
        // SharedPreferences it wrote stay.
        AlteRioSDK.sdk = null;
        UnityPlayer.messages.clear();
        game = TestSupport.gameActivity();
        SDKManager.init();
    }

    private static String newName() {
        // For example "player" + nanoTime + "1" for the first name in a run.
        return "player" + System.nanoTime() + (++accounts);
    }

    private static String md5(String text) {
        return UtilMD5.getMD5(text);
    }

    /** The sign the page keeps and sends: MD5 of name, password MD5 and app id. */
    private static String sign(String name, String pwMD5) {
        // For name "a" and pwMD5 "x", the sign is the MD5 of "ax" followed by APP_ID.
        return md5(name + pwMD5 + APP_ID);
    }

    /** The page's XMLHttpRequest to the account server. */
    private static JSONObject post(String action, String... keysAndValues) {
        // Arguments are read in key, value pairs; an odd count throws at keysAndValues[i + 1].
        Map<String, String> form = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return Strings.jsonWithContentsOfURL(API + action, form);
    }

    /** Android starts the page the SDK asked for; it loads ddlUserManager.html. */
    private Intent openPage() {
        // getNextStartedActivity removes the intent it returns, and it must name
        // UserSystemActivity.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(UserSystemActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume; the WebView is the first child of the content
        // view.
        page = Robolectric.buildActivity(UserSystemActivity.class, intent).setup();
        web = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/ddlUserManager.html", shadowOf(web).getLastLoadedUrl());
        // No page really loads, so onPageFinished is called by hand; that is when the activity
        // evaluates modalInit.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return intent;
    }

    /** The page's call into the activity: ddl.call(method, JSON array of the arguments). */
    private void js(String method, String... args) {
        ((BaseWebViewActivity.JSBridge) shadowOf(web).getJavascriptInterface("ddl")).call(method, new JSONArray(Arrays.asList(args)).toString());
        // When a call finishes the activity, it is driven through pause, stop and destroy as
        // Android would, so its teardown runs before the test goes on.
        if (page.get().isFinishing()) {
            page.pause().stop().destroy();
        }
    }

    private String lastJs() {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** The page's loggedIn(): keeps what AlteRioSDK.login reads, then gives loginCallBack the answer. */
    private void pageLoggedIn(JSONObject r, String name, String pwMD5) throws Exception {
        // Values are stored only when the answer has a UId, that is on success; the guest passes
        // an empty pwMD5.
        if (r.has("UId")) {
            String[] values = {"username", name, "pwMD5", pwMD5, "", pwMD5, "sign", sign(name, pwMD5), "userType", r.getString("UserType"),
                    "ChangedPassword", r.getString("ChangedPassword"), "autoLoginChecked", "checked"};
            for (int i = 0; i < values.length; i += 2) {
                js("setValue", values[i], values[i + 1]);
            }
        }
        // JSONObject.put with a null value removes the key, so a failed login's answer carries
        // only UserName.
        JSONObject answer = new JSONObject().put("", r.opt("UId")).put("UserName", name).put("Token", r.opt("Token"))
                .put("ChangedPassword", r.opt("ChangedPassword")).put("BindType", r.opt("BindType")).put("UserType", r.opt("UserType"));
        // The page passes the answer URL-encoded, so it is encoded the same way here.
        js("loginCallBack", URLEncoder.encode(answer.toString(), "UTF-8"));
    }

    private static String loginLine(String uid, String name, String token) {
        // The game's login line joins UId, name and token with "&@&" and ends with "&@&1".
        return "UI_ThirdLogin OnMessageAsia " + uid + "&@&" + name + "&@&" + token + "&@&1";
    }

    private static void waitForUnity(final String line) throws Exception {
        TestSupport.waitFor(() -> UnityPlayer.messages.contains(line));
    }

    /** Registers a new account and logs in with it on the page; the game gets the login. */
    private JSONObject loginOnPage(String name) throws Exception {
        SDKManager.login();
        openPage();
        JSONObject r = post("Register", "UserName", name, "Password", md5(name), "AppId", APP_ID, "DeviceId", "d1");
        js("registerSuc", r.getString("UId"));
        r = post("Login", "UserName", name, "Password", md5(name), "Sign", sign(name, md5(name)), "AppId", APP_ID);
        pageLoggedIn(r, name, md5(name));
        waitForUnity(loginLine(r.getString("UId"), name, r.getString("Token")));
        return r;
    }

    /** Logs in as this device's guest on the page. */
    private JSONObject guestOnPage() throws Exception {
        SDKManager.login();
        openPage();
        JSONObject r = post("Guest/GuestLogin", "UserType", "50", "DeviceId", Strings.getDeviceId(game), "AppId", APP_ID);
        pageLoggedIn(r, r.getString("UserName"), "");
        waitForUnity(loginLine(r.getString("UId"), r.getString("UserName"), r.getString("Token")));
        return r;
    }

    /**
     * A depth-first search that returns the first TextView whose text matches exactly, or null.
     */
    private TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * isShown is true only when the button and all its parents are visible.
     */
    private boolean floatShown() {
        View button = game.getWindow().getDecorView().findViewWithTag("ddl_float_window");
        return button != null && button.isShown();
    }

    private String menuEntry(int index) {
        ViewGroup menu = game.getWindow().getDecorView().findViewWithTag("ddl_float_menu");
        return ((TextView) menu.getChildAt(index)).getText().toString();
    }

    /** Taps the float button, then the menu entry. */
    private void tapMenu(int index) {
        game.getWindow().getDecorView().findViewWithTag("ddl_float_window").performClick();
        ((ViewGroup) game.getWindow().getDecorView().findViewWithTag("ddl_float_menu")).getChildAt(index).performClick();
    }

    /** An installed app is signed (the Facebook login logs the key hash). */
    private void signTheApp() {
        // The signature is given as hex; without one the Facebook login step that logs the key
        // hash has nothing to log.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures = new Signature[] {new Signature("0a1b")};
    }

    /**
     * The SDK's Unity-tagged log lines start with "=====msg".
     */
    private static boolean logged(String unityLog) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.equals("=====msg" + unityLog)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initKeepsTheAppBuildsTheMenuAndLoadsTheChannels() throws Exception {
        assertEquals(APP_ID, AlteRioSDK.getInstance().appId);
        assertEquals("YOUR_APP_KEY", AlteRioSDK.getInstance().appKey);
        assertEquals("https://passport.sdk-host.example:447/pay/channels.xml", AlteRioSDK.channelUrl);
        final Field channels = AlteRioSDK.class.getDeclaredField("mChannel");
        channels.setAccessible(true);
        // The channel list fills on another thread, so the test waits for it to stop being empty.
        TestSupport.waitFor(() -> !((List<?>) channels.get(null)).isEmpty());
        assertNotNull(AlteRioSDK.getCallbackManager());
        AlteRioSDK.showFloatWindow();
        assertEquals("Account", menuEntry(0));
        assertEquals("Hide", menuEntry(1));
    }

    @Test
    public void pageLoginReachesTheGameAndAWrongPasswordFails() throws Exception {
        SDKManager.login();
        openPage();
        // Once the page finishes loading, the activity hands it the API base as a quoted
        // JavaScript string.
        assertEquals("modalInit(" + JSONObject.quote(API) + ")", lastJs());
        String name = newName();
        JSONObject r = post("Register", "UserName", name, "Password", md5("secret"), "AppId", APP_ID, "DeviceId", "d1");
        js("registerSuc", r.getString("UId"));
        // The register callback receives the UId the page passed to registerSuc.
        assertEquals(r.getString("UId"), registered[0]);

        // A wrong password gets no UId back, so nothing is stored; the SDK logs the failure and
        // the page stays open.
        pageLoggedIn(post("Login", "UserName", name, "Password", md5("wrong"), "Sign", sign(name, md5("wrong")), "AppId", APP_ID), name, md5("wrong"));
        assertTrue(logged("login failed"));
        assertFalse(page.get().isFinishing());

        r = post("Login", "UserName", name, "Password", md5("secret"), "Sign", sign(name, md5("secret")), "AppId", APP_ID);
        pageLoggedIn(r, name, md5("secret"));
        assertTrue(floatShown());
        assertEquals("Account", menuEntry(0));
        // On success the game window shows a welcome text with the name, and the float button
        // appears with the Account entry.
        assertNotNull(findText(game.getWindow().getDecorView(), "Welcome back, " + name));
        waitForUnity(loginLine(r.getString("UId"), name, r.getString("Token")));
        // The failed attempt sent the game nothing, so the successful login is the only message.
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void storedLoginsLogInWithoutThePage() throws Exception {
        // After a guest login and a restart, login goes through on the stored values without the
        // page, and the menu offers binding.
        JSONObject guest = guestOnPage();
        restartGame();
        SDKManager.login();
        TestSupport.waitFor(() -> UnityPlayer.messages.size() == 1);
        assertTrue(UnityPlayer.messages.get(0).startsWith("UI_ThirdLogin OnMessageAsia " + guest.getString("UId") + "&@&" + guest.getString("UserName")));
        assertEquals("Bind account", menuEntry(0));

        // Clearing the ddl_sdk preferences removes the guest's stored login, so the next login
        // needs the page.
        game.getSharedPreferences("ddl_sdk", 0).edit().clear().commit();
        restartGame();
        String name = newName();
        JSONObject account = loginOnPage(name);
        restartGame();
        SDKManager.login();
        // A stored account logs in without starting the page at all.
        assertNull(shadowOf(game).getNextStartedActivity());
        TestSupport.waitFor(() -> UnityPlayer.messages.size() == 1);
        assertTrue(UnityPlayer.messages.get(0).startsWith("UI_ThirdLogin OnMessageAsia " + account.getString("UId") + "&@&" + name + "&@&"));
        assertTrue(floatShown());
        assertEquals("Account", menuEntry(0));
    }

    @Test
    public void refusedStoredLoginFallsBackToThePage() throws Exception {
        // The stored name was never registered, so the server refuses the login; the SDK then
        // opens the page and keeps no user.
        SharedPreferencesUtil.saveValue(game, "username", newName());
        SharedPreferencesUtil.saveValue(game, "pwMD5", md5("not registered"));
        SharedPreferencesUtil.saveValue(game, "ChangedPassword", "1");
        SDKManager.login();
        TestSupport.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        openPage();
        assertNull(AlteRioSDK.getInstance().getUserInfo());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void payingGuestBindsOnTheBindForm() throws Exception {
        JSONObject guest = guestOnPage();
        assertEquals("Bind account", menuEntry(0));
        // Paying as a guest opens the page on the bind form, with the guest's UId handed to
        // showBindAccount.
        SDKManager.pay("1001_7");
        TestSupport.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertTrue(openPage().getBooleanExtra("showBindAccount", false));
        assertTrue(lastJs().startsWith("showBindAccount(") && lastJs().contains(guest.getString("UId")));

        // The page asks the activity to encode a string and names the JavaScript function that
        // receives the result.
        js("getDesString", "0812345678", "bindDesCallback");
        assertTrue(lastJs().startsWith("bindDesCallback("));
        String name = newName();
        JSONObject r = post("Guest/Bind", "UId", guest.getString("UId"), "Token", guest.getString("Token"), "UserName", name,
                "Password", md5("pw"), "Phone", "", "AppId", APP_ID);
        // The page stores the bound account just as it stores a login.
        for (String[] kv : new String[][] {{"username", name}, {"pwMD5", md5("pw")}, {"", md5("pw")}, {"sign", sign(name, md5("pw"))}, {"userType", "2"}}) {
            js("setValue", kv[0], kv[1]);
        }
        // The bind type and token from the server reach the activity before the success callback,
        // and close ends the page.
        js("updateBindType", r.getString("BindType"));
        js("updateToken", r.getString("Token"));
        js("bindSuccessCallback", name, r.getString("UserType"));
        js("close");
        assertTrue(logged("visitorBindSuccess type:2"));
        assertEquals("Account", menuEntry(0));
        UserInfo user = AlteRioSDK.getInstance().getUserInfo();
        // After binding, the SDK's user has the new name, bind type 2 and the token Guest/Bind
        // returned.
        assertEquals(name + " 2 " + r.getString("Token"), user.getUserName() + " " + user.getBindType() + " " + user.getToken());

        restartGame();
        SDKManager.login();
        TestSupport.waitFor(() -> UnityPlayer.messages.size() == 1);
        // After a restart the stored login uses the bound name, under the same UId the guest had.
        assertTrue(UnityPlayer.messages.get(0).startsWith("UI_ThirdLogin OnMessageAsia " + guest.getString("UId") + "&@&" + name + "&@&"));
    }

    @Test
    public void facebookLoginRegistersFirstThenLogsIn() throws Exception {
        String facebookId = newName();
        signTheApp();
        SDKManager.login();
        openPage();
        // ThirdFacebookLogin makes the page start LoginManager's login intent, and the test
        // answers it with a Facebook user id.
        js("ThirdFacebookLogin");
        Intent asked = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(LoginManager.ACTION_LOGIN, asked.getAction());
        shadowOf(page.get()).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, facebookId));
        // The first Facebook login registers the account, reports isRegister true with user type
        // 4, and finishes the page.
        TestSupport.waitFor(() -> registered[1] != null && page.get().isFinishing());
        assertEquals(true, registered[0]);
        UserInfo user = (UserInfo) registered[1];
        assertEquals("4", user.getUserType());
        // The page finished inside receiveResult and not inside js(), so its teardown is driven
        // here.
        page.pause().stop().destroy();
        waitForUnity(loginLine(user.getUserId(), user.getUserName(), user.getToken()));

        // The second time no login result is fed in, yet the callback comes back with isRegister
        // false and the same UId.
        registered[1] = null;
        SDKManager.login();
        openPage();
        js("ThirdFacebookLogin");
        TestSupport.waitFor(() -> registered[1] != null);
        assertEquals(false, registered[0]);
        assertEquals(user.getUserId(), ((UserInfo) registered[1]).getUserId());
    }

    @Test
    public void refusedFacebookLoginTellsThePlayer() throws Exception {
        // A current token is set for a Facebook user the server does not know, so the login is
        // refused.
        AccessToken.setCurrentAccessToken(new AccessToken("", newName()));
        signTheApp();
        SDKManager.login();
        openPage();
        js("ThirdFacebookLogin");
        TestSupport.waitFor(() -> "Facebook login failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(registered[1]);
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void userCenterSwitchAccountAndPageLogout() throws Exception {
        String first = newName();
        JSONObject r = loginOnPage(first);
        tapMenu(0);
        // The user center gets the UId and the name in Base64; NO_WRAP keeps newlines out of the
        // encoded name.
        assertTrue(openPage().getBooleanExtra("showUserInfo", false));
        assertTrue(lastJs().startsWith("showUserCenter(") && lastJs().contains(r.getString("UId"))
                && lastJs().contains(Base64.encodeToString(first.getBytes(), Base64.NO_WRAP)));
        js("close");

        // The switch-account entry is found in the game window by its text.
        findText(game.getWindow().getDecorView(), "Switch account").performClick();
        assertTrue(openPage().getBooleanExtra("isSwitchAccount", false));
        String second = newName();
        post("Register", "UserName", second, "Password", md5("b"), "AppId", APP_ID, "DeviceId", "d1");
        JSONObject r2 = post("Login", "UserName", second, "Password", md5("b"), "Sign", sign(second, md5("b")), "AppId", APP_ID);
        pageLoggedIn(r2, second, md5("b"));
        waitForUnity(loginLine(r2.getString("UId"), second, r2.getString("Token")));
        // Switching logs the first account out in the game before the second one logs in.
        assertEquals(Arrays.asList(loginLine(r.getString("UId"), first, r.getString("Token")), "MainLogic OnMessageLogout ",
                loginLine(r2.getString("UId"), second, r2.getString("Token"))), UnityPlayer.messages);

        tapMenu(0);
        openPage();
        // Logout on the page clears the user, empties the stored name and sets auto-login to
        // "false".
        js("logout");
        assertEquals("MainLogic OnMessageLogout ", UnityPlayer.messages.get(3));
        assertNull(AlteRioSDK.getInstance().getUserInfo());
        assertEquals("", SharedPreferencesUtil.getValue(game, "username", ""));
        assertEquals("false", SharedPreferencesUtil.getValue(game, "autoLoginChecked", ""));
    }

    @Test
    public void switchAccountLoginGoesThroughWithoutALoginCallback() throws Exception {
        Tracker.events.clear();
        // Login runs with no callback. The intent is changed while it is still queued, so the page
        // that openPage builds opens in switch-account mode.
        AlteRioSDK.login(null);
        shadowOf(game).peekNextStartedActivity().putExtra("isSwitchAccount", true);
        openPage();
        String name = newName();
        post("Register", "UserName", name, "Password", md5(name), "AppId", APP_ID, "DeviceId", "d1");
        pageLoggedIn(post("Login", "UserName", name, "Password", md5(name), "Sign", sign(name, md5(name)), "AppId", APP_ID), name, md5(name));
        assertEquals(name, AlteRioSDK.getInstance().getUserInfo().getUserName());
        // The success event is tracked even though no callback was given.
        TestSupport.waitFor(() -> Tracker.events.contains("sdk_login_success=登录成功"));
    }

    @Test
    public void gameLogoutTakesTheButtonAndTheUserAway() throws Exception {
        loginOnPage(newName());
        assertTrue(floatShown());
        // A logout from the game hides the float button and clears the user.
        SDKManager.logout();
        assertFalse(floatShown());
        assertNull(AlteRioSDK.getInstance().getUserInfo());
        assertEquals("MainLogic OnMessageLogout ", UnityPlayer.messages.get(1));
    }

    @Test
    public void floatMenuHideEntryHidesTheButtonUntilShownAgain() throws Exception {
        loginOnPage(newName());
        // The Hide entry hides the button. FloatWindowManager.show() alone does not bring it back;
        // AlteRioSDK.showFloatWindow does.
        tapMenu(1);
        assertEquals("The floating button is hidden", ShadowToast.getTextOfLatestToast());
        assertFalse(floatShown());
        AlteRioSDK.getFloatWindowManager().show();
        assertFalse(floatShown());
        AlteRioSDK.showFloatWindow();
        assertTrue(floatShown());
        AlteRioSDK.hideFloatWindow();
        assertFalse(floatShown());
    }
}
