package com.alterio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alterio.stub.SdkServer;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** What the tests share: the server stand-in, the game's activity, and waiting on the SDK's threads. */
public class TestSupport {

    /** Starts the server stand-in and makes a fresh game Activity the one Unity hands the SDK. */
    public static Activity gameActivity() throws Exception {
        SdkServer.start();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        return UnityPlayer.currentActivity;
    }

    /** Runs the main looper, 100 ms of its clock at a time, until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
