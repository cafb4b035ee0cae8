/*
 * Stand-in for the Facebook SDK's LoginManager: starts the login as an activity request and,
 * when the CallbackManager is given the RESULT_OK answer, makes the logged-in token current.
 * The answer's extras may carry the user id and token; otherwise new ones are made.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    public static final int REQUEST_CODE = 0xFB01;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "access_token";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultMaker<LoginResult>() {
            @Override
            public LoginResult make(Intent data) {
                String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
                if (userId == null) {
                    // Absent extras give a random id and token in this stub; the Facebook SDK gets
                    // both from the real login.
                    userId = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits()));
                }
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "");
                }
                AccessToken accessToken = new AccessToken(token, userId);
                AccessToken.setCurrentAccessToken(accessToken);
                return new LoginResult(accessToken);
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbackManager.unregisterCallback(REQUEST_CODE);
    }

    /**
     * Permissions go unchecked here; the Facebook SDK throws FacebookException when a read
     * permission is asked for this way.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        if (permissions != null) {
            intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
