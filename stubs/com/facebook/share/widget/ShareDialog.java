/*
 * Stand-in for the Facebook SDK's ShareDialog: showing it starts the share as an activity request;
 * the answer comes when the activity passes its onActivityResult to the CallbackManager.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    public static final int REQUEST_CODE = 0xFB02;
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";

    /** The content of the last share shown. */
    public static volatile SharePhotoContent lastShown;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultMaker<Sharer.Result>() {
            @Override
            public Sharer.Result make(Intent data) {
                return new Sharer.Result();
            }
        });
    }

    public void show(SharePhotoContent content) {
        lastShown = content;
        activity.startActivityForResult(new Intent(ACTION_SHARE), REQUEST_CODE);
    }
}
