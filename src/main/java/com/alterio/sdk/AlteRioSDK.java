/*
 * Acts as a single shared entry point that a game uses to start the SDK, sign users in, show a
 * floating menu, and open payment and Facebook dialogs. init stores the activity and keys on the
 * lazily created instance, builds the floating menu, sets the sandbox flag, then loads the pay
 * channel list and starts the Kochava, Facebook and BluePay libraries. login either replays saved
 * credentials against the server on a background task or opens the web-based account screen; a
 * successful auto-login stores a UserInfo, swaps the first menu entry, shows the menu and a
 * welcome banner. pay validates its inputs on the main thread and opens the channel-choice
 * activity with the list loaded in init. Google Play and Facebook results come back through the
 * two onActivityResult hooks.
 */
package com.alterio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bluepay.interfaceClass.BlueInitCallback;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.alterio.sdk.activity.DDLPayChannelUtils;
import com.alterio.sdk.activity.DDLPaywaySwitchActivity;
import com.alterio.sdk.activity.GPPayManager;
import com.alterio.sdk.callback.EventCallBack;
import com.alterio.sdk.callback.LoginCallback;
import com.alterio.sdk.callback.LoginRegisterCallback;
import com.alterio.sdk.callback.LogoutCallback;
import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.floatwindow.FloatWindowManager;
import com.alterio.sdk.util.CallBack;
import com.alterio.sdk.util.HandlerMsgCode;
import com.alterio.sdk.util.LoadingDialog;
import com.alterio.sdk.util.MainCallBack;
import com.alterio.sdk.util.ResourceUtil;
import com.alterio.sdk.util.SharedPreferencesUtil;
import com.alterio.sdk.util.Strings;
import com.alterio.sdk.util.Utils;
import com.alterio.sdk.util.dispath;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.kochava.base.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlteRioSDK {
    /**
     * Created lazily by getInstance. Many static methods read this field directly and dereference
     * it, so they rely on init (or getInstance) having run first.
     */
    public static AlteRioSDK sdk;

    public static EventCallBack eventCallBack;

    /**
     * Stored by setLoginRegisterCallback and exposed publicly so other SDK classes can reach it.
     */
    public static LoginRegisterCallback loginRegisterCallback;
    /**
     * Set by login and invoked by logout through its logout method.
     */
    static LoginCallback loginCallback;
    static LogoutCallback logoutCallback;

    public static String TAG = "AlteRioSDK";
    public static String SANDBOX_ENVIRONMENT = "0";
    public static String RELEASE_ENVIRONMENT = "1";
    final static String deviceType = "android";
    /**
     * Starts as true until openDebugLog changes it; isLogSandbox exposes the current value.
     */
    private static boolean logSandbox = true;
    /**
     * Sent as the "screen" extra on every UserSystemActivity launch. Each launch reads the value
     * when it builds the intent, so a change affects only later launches.
     */
    private static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Resolved in initThirdSDK from a string resource chosen by the sandbox flag. It stays null
     * until init runs.
     */
    public static String channelUrl = null;
    /**
     * Filled from channelUrl during init. pay shows an error toast instead of opening payment
     * while this is still null.
     */
    private static ArrayList<String> mChannel = null;

    String appId;
    String appKey;

    private static CallbackManager callbackManager;
    private UserInfo userInfo;
    private boolean isSandbox;
    /**
     * Set on the first init. login returns early until it is true, and init checks it so the
     * floating menu entries are added only once.
     */
    private boolean isInitSuccess;

    private FloatWindowManager floatManager;
    private WelcomeView welcomeView;

    /**
     * The Activity passed to init. It is used to start every SDK screen, show toasts and resolve
     * resources by name.
     */
    public Activity context;

    //google play pay manager
    public static GPPayManager gpPayManager = null;

    /**
     * Synchronized so that concurrent first calls create only one instance. Nothing here resets
     * the instance, so its fields persist across repeated init calls.
     */
    public static synchronized AlteRioSDK getInstance() {
        if (sdk == null)
            sdk = new AlteRioSDK();
        return sdk;
    }

    public static boolean isSandBox() {
        return getInstance().isSandbox;
    }

    public static boolean isLogSandbox() {
        return logSandbox;
    }

    public static void openDebugLog(boolean sandbox) {
        logSandbox = sandbox;
    }

    public static void init(Activity context, String appId, String appKey, String kochavaKey, boolean sandbox) {
        // The context is stored first because initFloatWindow resolves resources through
        // sdk.context, and getFloatWindowManager builds the manager from it.
        getInstance().context = context;
        getInstance().appId = appId;
        getInstance().appKey = appKey;
        // The menu is built once; a re-init keeps the entries already added.
        if (!getInstance().isInitSuccess)
            getInstance().initFloatWindow(context);
        getInstance().isInitSuccess = true;
        OldAccount.switchToNew(context);
        // This must come before initThirdSDK, which reads isSandBox() to choose the channel URL
        // resource.
        setSandbox(sandbox);
        initThirdSDK(context, kochavaKey);
    }

    private static void initThirdSDK(Activity context, String kochavaKey) {
        String mChannelUrl = "ddl_pay_channel_url"; //the default is release environment
        if (isSandBox()) {
            //UAT-环境
            mChannelUrl = "ddl_pay_channel_url_sandbox";
        }

        // The id is found by resource name through ResourceUtil, so the URL comes from the host
        // app's string resources rather than from code.
        channelUrl = context.getResources().getString(ResourceUtil.getStringId(context, mChannelUrl));
        Utils.logD("channelUrl init :" + channelUrl);
        // pay later hands this list to the channel-choice activity.
        mChannel = DDLPayChannelUtils.getChannel(channelUrl);

        // initFacebook creates the CallbackManager that the share and invite dialogs and
        // onActivityResultFB depend on. Before this runs, getCallbackManager returns null.
        initKochava(context, kochavaKey);
        initFacebook(context);
        initBluepay(context);
    }

    private static void initBluepay(Activity context) {
        Utils.logD("initBluepay");
        // The callback receives a result code as a string. "200" applies the display settings and
        // "404" only logs; any other code is ignored. A null code makes equals throw, and the
        // catch below logs it.
        Client.init(context, new BlueInitCallback() {
            @Override
            public void initComplete(String loginResult, String resultDesc) {
                try {
                    Utils.logD("BluePay init loginResult: " + loginResult + ",resultDesc: " + resultDesc);
                    if (loginResult.equals("200")) {
                        Utils.logD("BluePay init Success");
                        // These BluePay display options are set only after a "200" result, so
                        // other outcomes leave them unset here.
                        BluePay.setLandscape(true);
                        BluePay.setShowCardLoading(true);
                        BluePay.setShowResult(true);
                    } else if (loginResult.equals("404")) {
                        Utils.logE("BluePay init fail");
                    }
                } catch (Exception e) {
                    Utils.logE("BluePay init" + e.getMessage());
                }
            }
        });
    }

    private static void initFacebook(Activity context) {
        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();
        Utils.logD("FB init ok");
    }

    private static void initKochava(Activity context, String kochavaKey) {
        try {
            // Any exception is printed and swallowed, so init still goes on to set up Facebook and
            // BluePay.
            Tracker.configure(
                    new Tracker.Configuration(context)
                            .setAppGuid(kochavaKey)
                            .setLogLevel(5)
            );
            Utils.logD("Kochava init ok");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setEventCallBack(EventCallBack eventCallBack) {
        AlteRioSDK.eventCallBack = eventCallBack;
    }

    public static void setLoginRegisterCallback(LoginRegisterCallback mLoginRegisterCallback) {
        loginRegisterCallback = mLoginRegisterCallback;
    }

    /**
     * Returns true whenever the singleton exists. It does not look at isInitSuccess, which login
     * checks separately.
     */
    private static boolean checkInit() {
        try {
            if (sdk == null) {
                Toast.makeText(sdk.context, getInstance().context.getString(ResourceUtil.getStringId(sdk.context, "ddl_usersys_init_error")), Toast.LENGTH_SHORT).show();
                Utils.logD("checkInit");
                return false;
            }
        } catch (Exception e) {
            Utils.logD("checkInit catch = " + Log.getStackTraceString(e));
            return false;
        }
        return true;
    }

    /**
     * The result depends only on two stored preferences. autoLoginChecked defaults to "checked",
     * and ChangedPassword must be present and not "0". For example, a stored "1" with no
     * autoLoginChecked entry gives true. A missing ChangedPassword gives false and leads to the
     * login screen.
     */
    private boolean checkAutoLogin(String userName, String pass, String sign) {
        try {
            Utils.logD("checkAutoLogin");
            String autoLoginChecked = SharedPreferencesUtil.getValue(context, "autoLoginChecked", "checked");
            String changedPassword = SharedPreferencesUtil.getValue(context, "ChangedPassword", null);
            if (changedPassword != null && !"0".equals(changedPassword) && "checked".equals(autoLoginChecked)) {
                return true;
            }
        } catch (Exception e) {
            Utils.logD("checkAutoLogin catch = " + Log.getStackTraceString(e));
        }
        return false;
    }

    public static void login(LoginCallback callback) {
        Utils.logD("login");
        try {
            if (!checkInit())
                return;
            // The callback is stored before the init-success check, so logout can still reach it
            // even when this call returns early.
            loginCallback = callback;
            // If init has not completed, login does nothing and the callback is not invoked.
            if (!getInstance().isInitSuccess)
                return;
            Utils.logD("login isInitSuccess");
            // Missing preferences default to empty strings, so the request map always has non-null
            // values for these keys.
            String userName = SharedPreferencesUtil.getValue(sdk.context, "username", "");
            String mUserPass = SharedPreferencesUtil.getValue(sdk.context, "pwMD5", "");
            String mUserSign = SharedPreferencesUtil.getValue(sdk.context, "sign", "");
            String mUserType = SharedPreferencesUtil.getValue(sdk.context, "userType", "");
            Utils.logD("login userName = " + userName);
            Map<String, String> data = new HashMap<String, String>();
            data.put("UserName", userName);
            data.put("Password", mUserPass);
            data.put("Sign", mUserSign);
            data.put("AppId", getInstance().appId);
            // Example: ChangedPassword "1" with userType "" posts to the "Login" path. The same
            // values with userType "50" post to "Guest/GuestLogin" and add UserType and DeviceId.
            // ChangedPassword "0" skips the request and opens the login page.
            if (getInstance().checkAutoLogin(userName, mUserPass, mUserSign)) {
                String url = getApiUrl() + "Login";
                if (Strings.isNotEmpty(mUserType) && mUserType.equals("50")) { //50-游客类型
                    data.put("UserType", mUserType);
                    data.put("DeviceId", Strings.getDeviceId(getInstance().context));
                    url = getApiUrl() + "Guest/GuestLogin";
                }
                Utils.logD("login autoLogin ");
                getInstance().autoLogin(data, url);
            } else {
                Utils.logD("login viewLogin ");
                getInstance().viewLogin();
            }
        } catch (Exception e) {
            Utils.logD("login catch = " + Log.getStackTraceString(e));
        }
    }

    /**
     * Requires a signed-in user on the singleton; otherwise it shows a "not logged in" toast. It
     * opens the same page as the other account screens, selected by the showBindAccount flag.
     */
    public static void showBindAccount() {
        Utils.logD("showBindAccount");
        if (sdk.userInfo == null) {
            Utils.logD("sdk.userInfo is null" + sdk.userInfo);
            Toast.makeText(sdk.context, sdk.context.getString(ResourceUtil.getStringId(sdk.context, "ddl_usersys_no_login")), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        intent.setClass(sdk.context, UserSystemActivity.class);
        intent.putExtra("apiUrl", getApiUrl());
        intent.putExtra("screen", screenOrientation);
        intent.putExtra("uri", "ddlUserManager.html");
        intent.putExtra("showBindAccount", true);
        Utils.logD("11111111111111111111111");
        sdk.context.startActivity(intent);
    }

    public static void setScreenOritation(int screen) {
        screenOrientation = screen;
    }

    public static int getScreenOritation() {
        return screenOrientation;
    }

    /**
     * Opens the account page with no mode flag, which is the plain login entry. Any failure to
     * start the activity is only logged.
     */
    private void viewLogin() {
        try {
            Utils.logD("viewLogin start");
            Intent intent = new Intent();
            intent.setClass(sdk.context, UserSystemActivity.class);
            intent.putExtra("apiUrl", getApiUrl());
            intent.putExtra("screen", screenOrientation);
            intent.putExtra("uri", "ddlUserManager.html");
            Utils.logD("viewLogin end");
            sdk.context.startActivity(intent);
        } catch (Exception e) {
            Utils.logD("viewLogin catch = " + Log.getStackTraceString(e));
        }
    }

    /**
     * The loading dialog opens on the calling thread. The HTTP request runs through dispath.async,
     * and the parsed result is passed to dispath_main, whose callback updates the UI state.
     */
    private void autoLogin(final Map<String, String> data, final String url) {
        Utils.logD("autoLogin");
        LoadingDialog.show(getInstance().context);
        dispath.async(new CallBack() {
            @Override
            public void run() {
                // This may be null. The check below then treats it as a failed login and opens the
                // login page.
                final JSONObject json = Strings.jsonWithContentsOfURL(url, data);
                dispath_main(new MainCallBack() {
                    @Override
                    public void callBack() {
                        // The dialog is hidden before parsing, so it closes on every path,
                        // including a JSONException.
                        LoadingDialog.hideLoading();
                        try {
                            Utils.logD("autoLogin callBack");
                            // Success needs a non-null response containing UId and a
                            // ChangedPassword other than "0". If ChangedPassword is absent,
                            // getString throws JSONException, which is caught below without
                            // opening the login page.
                            if (json != null && json.has("UId") && !"0".equals(json.getString("ChangedPassword"))) {
                                Utils.logD("autoLogin callBack");
                                userInfo = new UserInfo();
                                // The user name is taken from the request map, not from the server
                                // response.
                                userInfo.setUserName(data.get("UserName"));
                                userInfo.setUserId(json.getString("UId"));
                                userInfo.setToken(json.getString("Token"));
                                userInfo.setChangedPassword(json.getString("ChangedPassword"));
                                userInfo.setBindType(json.getString("BindType"));
                                userInfo.setUserType(json.getString("UserType"));
                                // Guests ("50") get a bind-account entry in menu slot 0, and other
                                // users get the account-center entry. The menu is then shown, and
                                // the user is stored before the welcome banner reads it.
                                if (userInfo.getUserType().equals("50")) {
                                    replaceVisitorFloatWindow(context);
                                } else {
                                    replaceUserFloatWindow(context);
                                }
                                getFloatWindowManager().show();
                                AlteRioSDK.getInstance().setUserInfo(userInfo);
                                popupWelcomeView();
                            } else {
                                Utils.logD("autoLogin callBack else");
                                viewLogin();
                            }
                        } catch (JSONException e) {
                            Utils.logD("autoLogin catch = " + Log.getStackTraceString(e));
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the account page in user-info mode. Unlike showBindAccount, it does not check for a
     * signed-in user first.
     */
    public static void showUserCenter() {
        Intent intent = new Intent();
        intent.setClass(sdk.context, UserSystemActivity.class);
        intent.putExtra("apiUrl", getApiUrl());
        intent.putExtra("screen", screenOrientation);
        intent.putExtra("uri", "ddlUserManager.html");
        intent.putExtra("showUserInfo", true);
        sdk.context.startActivity(intent);
    }

    /**
     * The banner view is created once and reused. A guest sees the localized visitor label instead
     * of a name. Tapping the banner opens the switch-account page. Nothing is shown while no user
     * is stored.
     */
    void popupWelcomeView() {
        if (userInfo != null) {
            if (welcomeView == null) {
                welcomeView = new WelcomeView(context);
            }
            String s = "50".equals(userInfo.getUserType()) ? context.getResources().getString(ResourceUtil.getStringId(sdk.context, "ddl_usersys_visitor")) : userInfo.getUserName();
            welcomeView.setPlayerName(s);
            welcomeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showSwitchAccount();
                }
            });
            welcomeView.starAnimation();
        }
    }

    /**
     * Opens the account page with the isSwitchAccount flag, reached from the welcome banner.
     */
    private void showSwitchAccount() {
        Intent intent = new Intent();
        intent.setClass(sdk.context, UserSystemActivity.class);
        intent.putExtra("apiUrl", getApiUrl());
        intent.putExtra("screen", screenOrientation);
        intent.putExtra("uri", "ddlUserManager.html");
        intent.putExtra("isSwitchAccount", true);
        sdk.context.startActivity(intent);
    }

    /**
     * Hides the menu, clears the stored user and then notifies the login callback if one was
     * registered.
     */
    public static void logout() {
        if (!checkInit()) {
            return;
        }
        sdk.floatManager.dismiss();
        sdk.setUserInfo(null);
        if (loginCallback != null) {
            loginCallback.logout();
        }
        // Resets the shared hide flag that the menu's hide entry and hideFloatWindow set to true.
        FloatWindowManager.isHide = false;
    }

    /**
     * Adds two entries in order: the account entry first, which later becomes slot 0 for
     * replaceMeun, then a hide entry. The hide entry shows a toast, sets the shared hide flag and
     * dismisses the menu.
     */
    public void initFloatWindow(final Context context) {
        getFloatWindowManager().addMeun(context.getString(ResourceUtil.getStringId(sdk.context, "ddl_usersys_account")), ResourceUtil.getDrawableId(sdk.context, "ddl_float_zh"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserCenter();
            }
        });
        getFloatWindowManager().addMeun(context.getString(ResourceUtil.getStringId(sdk.context, "ddl_usersys_hide")), ResourceUtil.getDrawableId(sdk.context, "ddl_float_gonglue"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, context.getText(ResourceUtil.getStringId(sdk.context, "ddl_usersys_hide_toast")), Toast.LENGTH_SHORT).show();
                FloatWindowManager.isHide = true;
                sdk.floatManager.dismiss();
            }
        });
    }

    /**
     * Delegates to the lazily created manager, like the public menu methods.
     */
    private static void addMeun(String name, int res, View.OnClickListener listener) {
        getFloatWindowManager().addMeun(name, res, listener);
    }


    /**
     * Sets the shared hide flag together with dismissing, so the state stays consistent with the
     * hide menu entry.
     */
    public static void hideFloatWindow() {
        if (!checkInit()) {
            return;
        }
        FloatWindowManager.isHide = true;
        sdk.floatManager.dismiss();
    }

    /**
     * Clears the shared hide flag before showing, the reverse of hideFloatWindow.
     */
    public static void showFloatWindow() {
        if (!checkInit()) {
            return;
        }
        FloatWindowManager.isHide = false;
        sdk.floatManager.show();
    }

    /**
     * Replaces slot 0, the account entry added first by initFloatWindow, with a bind-account entry
     * for guest users.
     */
    public void replaceVisitorFloatWindow(final Context context) {
        getFloatWindowManager().replaceMeun(0, context.getString(ResourceUtil.getStringId(sdk.context, "ddl_usersys_bind")), ResourceUtil.getDrawableId(sdk.context, "ddl_float_bind"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBindAccount();
            }
        });
    }

    /**
     * Restores slot 0 to the account-center entry for non-guest users, matching what
     * initFloatWindow added.
     */
    public void replaceUserFloatWindow(final Context context) {
        getFloatWindowManager().replaceMeun(0, context.getString(ResourceUtil.getStringId(sdk.context, "ddl_usersys_account")), ResourceUtil.getDrawableId(sdk.context, "ddl_float_zh"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserCenter();
            }
        });
    }

    /**
     * Creates the manager on first use, bound to sdk.context. It returns null while there is no
     * instance or no stored activity, which is the case before init.
     */
    static FloatWindowManager getFloatWindowManager() {
        if (sdk != null) {
            if (sdk.floatManager == null) {
                if (sdk.context == null)
                    return null;
                sdk.floatManager = new FloatWindowManager(sdk.context);
            }
            return sdk.floatManager;
        }
        return null;
    }

    /**
     * Only dismisses the menu. The manager, stored user and callbacks are kept on the singleton.
     */
    public static void onDestory() {
        if (sdk != null && sdk.floatManager != null) {
            sdk.floatManager.dismiss();
        }
    }


    private static void setSandbox(boolean isSandbox) {
        getInstance().isSandbox = isSandbox;
    }

    /**
     * The base URL is chosen on every call from the current sandbox flag, and callers append a
     * path. For example, in release mode login uses the release base followed by "Login".
     */
    private static String getApiUrl() {
        Utils.logD("getApiUrl");
        if (isSandBox()) {
            Utils.logD("isSandbox");
            Utils.logD("isSandbox111111111");
        }

        // The sandbox base uses plain HTTP, and the release base uses HTTPS.
        String s = isSandBox() ? "http://test-bill.sdk-host.example:83/api/" : "https://passport.sdk-host.example:447/api/"; //UAT-环境 & Release-环境

        Utils.logD("==url:" + s);
        return s;
    }

    /**
     * All checks run on the main thread, where the error toast can show. A guest ("50") is sent to
     * account binding instead of paying.
     */
    public static void pay(final UserInfo mUserInfo, final String mServerId, final String mExtraDate) {
        // pay returns at once. The checks and the activity launch run later, on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                //判断当前登录的用户是否是游客
                if (mUserInfo != null && "50".equals(mUserInfo.getUserType())) {
                    Utils.logD("游客登录====" + mUserInfo.getUserType());
                    showBindAccount();
                } else if (sdk.context == null
                        || mUserInfo == null
                        || mServerId == null
                        || mUserInfo.getBindType().equals("")
                        || mChannel == null) {

                    Toast.makeText(sdk.context,
                            sdk.context.getString(ResourceUtil.getStringId(sdk.context, "ddl_open_paypage_faild")),
                            Toast.LENGTH_LONG).show();
                    Utils.logD("alterio pay error, the params is wrong.");

                } else {
                    // Payment continues only when a game code is obtained. Otherwise it ends
                    // without a notice.
                    String gameCode = sdk.context.getResources().getString(ResourceUtil.getStringId(sdk.context, "ddl_pay_game_code"));
                    if (gameCode != null) {
                        // DDLPaywaySwitchActivity reads these bundle keys. UserInfo goes in as a
                        // Serializable, and the sandbox flag is read at launch time.
                        Intent intent = new Intent();
                        intent.setClass(sdk.context, DDLPaywaySwitchActivity.class);

                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("userinfo_key", mUserInfo);
                        mBundle.putString("server_id_key", mServerId);
                        mBundle.putString("game_code_key", gameCode);
                        mBundle.putString("extra_date_key", mExtraDate);
                        mBundle.putBoolean("sandbox_key", isSandBox());
                        mBundle.putStringArrayList("channel_key", mChannel);
                        intent.putExtras(mBundle);

                        sdk.context.startActivity(intent);
                        Utils.logD("alterio pay, show switch pay channel activity.");
                    }
                }

            }
        });
    }

    /**
     * Does nothing if no GPPayManager has been set through setGpPayManager, and no error is
     * reported.
     */
    public static void pay_GP(final UserInfo mUserInfo,
                              final String mServerId,
                              final String mExtraDate,
                              final String mProductId) {

        if (gpPayManager != null) {
            gpPayManager.pay(mUserInfo, mServerId, mExtraDate, mProductId);
        }
    }

    //on activity result google play pay purchased
    public static void onActivityResultGP(int requestCode, int resultCode, Intent data) {
        try {
            Utils.logD("AlteRioSDK onActivityResult requestCode:" + requestCode + "====resultCode:" + resultCode);
            // The result is handled only when a manager is set, the request code matches
            // MSG_GP_RC_REQUEST, and the static IabHelper exists. Other results are ignored.
            if (gpPayManager != null &&
                    requestCode == HandlerMsgCode.MSG_GP_RC_REQUEST &&
                    GPPayManager.mIabHelper != null) {
                Utils.logD("onActivityResult mGPayManager.");
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                Utils.logD("get the google play pay requestCode,handle the call back " +
                        " purchaseData:" + purchaseData +
                        "\ndataSignature" + dataSignature);
                // The raw purchase data and signature are stored on the manager before the helper
                // processes the result.
                gpPayManager.setPurchaseData(purchaseData);
                gpPayManager.setDataSignature(dataSignature);

                GPPayManager.mIabHelper.handleActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            // Any exception, including one from a null data intent, is logged and swallowed.
            Utils.logD("alterioSDK onActivityResult Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    //on activity result for FB share/invite
    public static void onActivityResultFB(int requestCode, int resultCode, android.content.Intent data) {
        // Forwards to the shared CallbackManager. The callbacks registered by facebookShare and
        // facebookInvite are delivered from here.
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Package-private. autoLogin sets the signed-in user here, and logout clears it with null.
     */
    void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public static CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public static GPPayManager getGpPayManager() {
        return gpPayManager;
    }

    public static void setGpPayManager(GPPayManager gpPayManager) {
        AlteRioSDK.gpPayManager = gpPayManager;
    }

    public Activity getContext() {
        return context;
    }

    //facebook share share the image from local
    public static void facebookShare(Activity context, final String sharePath, final FacebookCallback<Sharer.Result> facebookCallback) {

        // Nothing happens when the path is empty, the callback is null, or the dialog cannot show
        // photo content.
        if (sharePath != null && sharePath.length() > 0 && facebookCallback != null) {
            ShareDialog fbShareDialog = new ShareDialog(context);
            // The callback is registered on the shared CallbackManager before the dialog is shown,
            // so the result arrives through onActivityResultFB.
            fbShareDialog.registerCallback(getCallbackManager(), facebookCallback);
            Utils.logD("facebookeShare sharePath:" + sharePath);
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                try {
                    // BitmapFactory.decodeFile returns null for an unreadable file. Exceptions
                    // from building or showing the content are printed and swallowed.
                    Bitmap image = BitmapFactory.decodeFile(sharePath);

                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(image)
                            .build();

                    SharePhotoContent fbShareContent = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();

                    fbShareDialog.show(fbShareContent);
                    Utils.logD("facebookeShare");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //facebook share invite the friends to app
    public static void facebookInvite(Activity context,
                                      final String appLinkUrl,
                                      final String previewImageUrl,
                                      FacebookCallback<AppInviteDialog.Result> inviteCallback,
                                      FacebookCallback<GameRequestDialog.Result> inviteCallback2) {
        try {
            // The URL arguments and inviteCallback only decide whether the dialog opens. The
            // request uses a fixed title and message, and results go to inviteCallback2.
            if (appLinkUrl != null && appLinkUrl.length() > 0
                    && previewImageUrl != null && previewImageUrl.length() > 0
                    && inviteCallback != null) {
                GameRequestDialog gameRequestDialog = new GameRequestDialog(context);
                GameRequestContent gameRequestContent = new GameRequestContent.Builder()
                        .setTitle("Facebook invited")
                        .setMessage("@Robin facebook invited")
                        .build();

                gameRequestDialog.registerCallback(getCallbackManager(), inviteCallback2);
                // canShow is checked on the instance before the static show call opens the request
                // dialog.
                if (gameRequestDialog.canShow(gameRequestContent)) {
                    GameRequestDialog.show(context, gameRequestContent);
                }
            }
        } catch (Exception e) {
            Utils.logD("facebookInvite Exception:" + e.getMessage());
        }
    }

    /**
     * The first argument becomes the event type, and eventValue is set as the event's name field.
     * Any exception is printed and swallowed, so a tracking failure does not reach the caller.
     */
    public static void kochavaTrack(String eventName, String eventValue) {
        try {
            Tracker.sendEvent(new Tracker.Event(eventName)
                    .setName(eventValue));
            Utils.logD("==>Kochava getDeviceID: " + Tracker.getDeviceId());
            Utils.logD("==>Kochava evnet: " + eventName + "=" + eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
