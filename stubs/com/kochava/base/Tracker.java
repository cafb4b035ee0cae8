/*
 * Stand-in for the Kochava SDK's Tracker (ad tracking): takes the app's configuration and keeps
 * the events sent.
 */
package com.kochava.base;

import android.content.Context;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {

    /** Every event sent, in order, each as "name=value". */
    public static final List<String> events = new CopyOnWriteArrayList<String>();

    private static Configuration configuration;
    private static final String deviceId = "KA" + UUID.randomUUID().toString().replace("-", "");

    public static synchronized void configure(Configuration config) {
        configuration = config;
        System.out.println("Kochava configured, app guid " + config.appGuid + ", log level " + config.logLevel);
    }

    /**
     * Only prints the event and adds it to events, whereas the Kochava SDK sends events on to its
     * servers.
     */
    public static void sendEvent(Event event) {
        String line = event.name + "=" + event.value;
        System.out.println("Kochava event " + line);
        events.add(line);
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static class Configuration {
        private String appGuid;
        private int logLevel;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    public static class Event {
        private final String name;
        private String value;

        public Event(String name) {
            this.name = name;
        }

        /** Sets the event's value. */
        public Event setName(String value) {
            this.value = value;
            return this;
        }
    }
}
