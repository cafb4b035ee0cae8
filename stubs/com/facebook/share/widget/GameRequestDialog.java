/*
 * Stand-in for the Facebook SDK's GameRequestDialog: showing a request starts it as an activity
 * request; the answer comes when the activity passes its onActivityResult to the CallbackManager.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {

    public static final int REQUEST_CODE = 0xFB03;
    public static final String ACTION_GAME_REQUEST = "com.facebook.share.GAME_REQUEST";

    /** The content of the last request shown. */
    public static volatile GameRequestContent lastShown;

    public static final class Result {
    }

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultMaker<Result>() {
            @Override
            public Result make(Intent data) {
                return new Result();
            }
        });
    }

    public boolean canShow(GameRequestContent content) {
        return content != null;
    }

    public static void show(Activity activity, GameRequestContent content) {
        lastShown = content;
        activity.startActivityForResult(new Intent(ACTION_GAME_REQUEST), REQUEST_CODE);
    }
}
