package com.alterio.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alterio.sdk.util.CalledByJS;
import com.alterio.sdk.util.DDLLog;
import com.alterio.sdk.util.SharedPreferencesUtil;
import com.alterio.sdk.util.Utils;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A full-screen page of the SDK's assets in one WebView. The page calls the activity through the
 * bridge "ddl": ddl.call(methodName, JSON array of string arguments) runs, on the main thread, a
 * public method marked @CalledByJS, or registerSuc or logout.
 */
public class BaseWebViewActivity extends Activity
{
    public static final String BRIDGE_NAME = "ddl";

    private WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page is a file of the assets and talks to the account server by XMLHttpRequest.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.addJavascriptInterface(new JSBridge(), BRIDGE_NAME);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                pageFinished();
            }
        });
        setContentView(webView);
        loadUri(getIntent().getStringExtra("uri"));
    }

    /**
     * Called each time a page has loaded.
     */
    public void pageFinished()
    {
    }

    public void loadUri(String uri)
    {
        webView.loadUrl("file:///android_asset/" + uri);
    }

    /**
     * Calls the page's function with the arguments as JavaScript strings.
     */
    public void nativeInvokeJS(String function, String... args)
    {
        StringBuilder js = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++)
        {
            js.append(i > 0 ? "," : "").append(JSONObject.quote(args[i]));
        }
        final String script = js.append(')').toString();
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    protected String getValue(String key, String defValue)
    {
        return SharedPreferencesUtil.getValue(this, key, defValue);
    }

    @CalledByJS
    public void setValue(String key, String value)
    {
        SharedPreferencesUtil.saveValue(this, key, value);
    }

    @CalledByJS
    public void close()
    {
        finish();
    }

    private void invoke(String name, String argsJson)
    {
        try
        {
            JSONArray array = new JSONArray(argsJson == null || argsJson.length() == 0 ? "[]" : argsJson);
            Object[] args = new Object[array.length()];
            for (int i = 0; i < args.length; i++)
            {
                args[i] = array.isNull(i) ? null : array.getString(i);
            }
            for (Method method : getClass().getMethods())
            {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length
                        && (method.isAnnotationPresent(CalledByJS.class) || "registerSuc".equals(name) || "logout".equals(name)))
                {
                    method.invoke(this, args);
                    return;
                }
            }
            Utils.logE("no page-callable method " + name + " for " + args.length + " arguments");
        } catch (Exception e)
        {
            DDLLog.E(this, "page call " + name + " failed: " + Log.getStackTraceString(e), "BaseWebViewActivity");
        }
    }

    /**
     * The object the page sees as window.ddl. Its calls come on the WebView's own thread.
     */
    public class JSBridge
    {
        @JavascriptInterface
        public void call(final String method, final String argsJson)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    invoke(method, argsJson);
                }
            });
        }
    }
}
