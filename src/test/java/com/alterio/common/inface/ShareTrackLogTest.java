/*
 * Calls the SDK's share, invite, event and log entry points the way the game does, then checks
 * what reached the Facebook dialogs, Unity, the Tracker and the log file. Share and invite results
 * come back through AlteRioSDK.onActivityResultFB with the dialog's request code, which routes
 * them to the game message or to the caller's callback. initSdk reinitialises SDKManager with a
 * fresh game Activity and clears the static lastShown dialogs and Unity messages, so each test
 * sees only its own calls.
 */
package com.alterio.common.inface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import com.alterio.TestSupport;
import com.alterio.sdk.AlteRioSDK;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.kochava.base.Tracker;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Facebook share and invite, event tracking and the log file, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class ShareTrackLogTest {
    /**
     * The Activity the SDK gets through UnityPlayer.currentActivity.
     */
    private Activity game;

    @Before
    public void initSdk() throws Exception {
        game = TestSupport.gameActivity();
        SDKManager.init();
        UnityPlayer.messages.clear();
        // lastShown is static on both dialogs, so it is cleared before the null checks below can
        // mean that no dialog was shown.
        ShareDialog.lastShown = null;
        GameRequestDialog.lastShown = null;
    }

    /**
     * DDL_URLPATH carries the image path and DDL_CHANGJING the scene; the scene comes back in the
     * game's success message.
     */
    private static Bundle share(String path, String scene) {
        Bundle bundle = new Bundle();
        bundle.putString("DDL_URLPATH", path);
        bundle.putString("DDL_CHANGJING", scene);
        return bundle;
    }

    @Test
    public void shareSendsThePhotoAndReportsSuccessToTheGame() throws Exception {
        // A real 4×4 PNG is written, so the dialog's photo holds a decoded bitmap.
        File image = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SDKManager.facebookShare(share(image.getPath(), "arena"));
        assertNotNull(ShareDialog.lastShown.getPhotos().get(0).getBitmap());

        // A cancelled share sends the game nothing; only RESULT_OK sends OnShareSuc with the
        // scene.
        AlteRioSDK.onActivityResultFB(ShareDialog.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertTrue(UnityPlayer.messages.isEmpty());
        AlteRioSDK.onActivityResultFB(ShareDialog.REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals("MainLogic OnShareSuc arena", UnityPlayer.messages.get(0));
    }

    @Test
    public void shareWithoutAPathShowsNoDialog() {
        SDKManager.facebookShare(share("", "arena"));
        assertNull(ShareDialog.lastShown);
    }

    @Test
    public void inviteShowsTheRequestDialogAndAnswersTheSecondCallback() {
        // A one-element array lets the anonymous callback record its answer from inside the class.
        final String[] answer = {null};
        FacebookCallback<GameRequestDialog.Result> requests = new FacebookCallback<GameRequestDialog.Result>() {
            public void onSuccess(GameRequestDialog.Result result) { answer[0] = "success"; }
            public void onCancel() { answer[0] = "cancel"; }
            public void onError(FacebookException error) { answer[0] = "error"; }
        };
        FacebookCallback<AppInviteDialog.Result> invites = new FacebookCallback<AppInviteDialog.Result>() {
            public void onSuccess(AppInviteDialog.Result result) { }
            public void onCancel() { }
            public void onError(FacebookException error) { }
        };
        // With an empty link no request dialog is shown.
        AlteRioSDK.facebookInvite(game, "", "https://img.example/p.png", invites, requests);
        assertNull(GameRequestDialog.lastShown);

        AlteRioSDK.facebookInvite(game, "https://app.example/link", "https://img.example/p.png", invites, requests);
        assertNotNull(GameRequestDialog.lastShown);
        // The request dialog's result goes to the second callback passed in, not to the invite
        // one.
        AlteRioSDK.onActivityResultFB(GameRequestDialog.REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals("success", answer[0]);
    }

    @Test
    public void eventsReachTheTracker() {
        // event sends key and value to the Tracker as "key=value"; eventTrack reads them from the
        // event_name and event_value entries of the bundle.
        SDKManager.event("qd", "start");
        Bundle bundle = new Bundle();
        bundle.putString("event_name", "level_up");
        bundle.putString("event_value", "7");
        SDKManager.eventTrack(bundle);
        assertTrue(Tracker.events.contains("qd=start"));
        assertTrue(Tracker.events.contains("level_up=7"));
    }

    @Test
    public void logWriteFileAppendsTheLineToTheLogFile() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("CONTENT", "boss defeated");
        bundle.putString("TAG", "Battle");
        // The line is written as "[TAG] CONTENT" to AlteRio/sdk_log.txt under external storage,
        // and is read back here as UTF-8.
        SDKManager.logWriteFile(bundle);
        File log = new File(Environment.getExternalStorageDirectory(), "AlteRio/sdk_log.txt");
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text.contains("[Battle] boss defeated"));
    }
}
