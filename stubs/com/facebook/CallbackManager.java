/*
 * Stand-in for the Facebook SDK's CallbackManager: logins and dialogs register their callback
 * under their request code, and the activity's onActivityResult is passed on here to answer it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    /** Builds the success result from the answered request's data. */
    public interface ResultMaker<RESULT> {
        RESULT make(Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, Registration<?>> registrations = new HashMap<Integer, Registration<?>>();

    public synchronized <RESULT> void registerCallback(int requestCode, FacebookCallback<RESULT> callback,
                                                       ResultMaker<RESULT> maker) {
        registrations.put(requestCode, new Registration<RESULT>(callback, maker));
    }

    public synchronized void unregisterCallback(int requestCode) {
        registrations.remove(requestCode);
    }

    /** Answers the callback registered for requestCode; false when none is. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration;
        synchronized (this) {
            registration = registrations.get(requestCode);
        }
        if (registration == null) {
            return false;
        }
        registration.answer(resultCode, data);
        return true;
    }

    private static class Registration<RESULT> {
        private final FacebookCallback<RESULT> callback;
        private final ResultMaker<RESULT> maker;

        Registration(FacebookCallback<RESULT> callback, ResultMaker<RESULT> maker) {
            this.callback = callback;
            this.maker = maker;
        }

        void answer(int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(maker.make(data));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("request failed with result code " + resultCode));
            }
        }
    }
}
