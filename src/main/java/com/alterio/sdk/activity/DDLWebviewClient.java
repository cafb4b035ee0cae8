/*
 * Handles navigation and load events for a WebView. Each link the page follows is loaded into the
 * same view, and the start and finish of each page are logged and paired with showing and then
 * hiding the loading dialog.
 */
package com.alterio.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alterio.sdk.util.LoadingDialog;
import com.alterio.sdk.util.Utils;

/**
 * Keeps the payment pages inside the WebView, and shows the loading dialog over the activity
 * while a page loads.
 */
public class DDLWebviewClient extends WebViewClient {

    private Activity mActivity;

    public DDLWebviewClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The view loads the url itself, and returning true tells WebView the navigation is
        // already handled, so it is not loaded twice.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Utils.logD("pay web page started:" + url);
        LoadingDialog.show(mActivity);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Utils.logD("pay web page finished:" + url);
        LoadingDialog.hideLoading();
    }
}
