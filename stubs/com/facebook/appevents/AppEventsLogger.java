/*
 * Stand-in for the Facebook SDK's AppEventsLogger: keeps the logged events.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {

    /** Every logged event, in order, each as "name=value". */
    public static final List<String> events = new CopyOnWriteArrayList<String>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        String event = eventName + "=" + valueToSum;
        System.out.println("AppEventsLogger " + event + " " + parameters);
        events.add(event);
    }
}
