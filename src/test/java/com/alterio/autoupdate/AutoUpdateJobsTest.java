/*
 * Drives the updater end to end, with each test shaping what UpdateApi serves and then calling
 * AutoUpdate.start with the game's Activity. The tests watch the outcome in four places: the Unity
 * messages the updater sends, the prompts it shows, the ranged requests UpdateApi logs, and the
 * files and preferences it leaves behind. UpdateApi, UnityPlayer.messages, Tracker.events, the
 * ResourceLoader singleton and Downloader.downTaskId are all static, so setUp resets each of them
 * before every test. freshLoader can also be called inside a test to play a second process start,
 * while stored files and preferences carry over.
 */
package com.alterio.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alterio.TestSupport;
import com.alterio.sdk.R;
import com.alterio.stub.SdkServer;
import com.alterio.stub.UpdateApi;
import com.alterio.util.Strings;
import com.kochava.base.Tracker;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** The updater's jobs, each from AutoUpdate.start with the game's Activity, then its error paths. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateJobsTest {
    /**
     * Built fresh for each test by TestSupport.gameActivity, which also makes it
     * UnityPlayer.currentActivity.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // UpdateApi is reset before dirbase is set, so no test inherits versions, corrupt files,
        // pauses or logged requests from an earlier one.
        UpdateApi.reset();
        UpdateApi.dirbase = "/alterio/updtest/";
        // Both lists only grow, and the tests read them by index (messages.get(0)), so they must
        // start empty.
        UnityPlayer.messages.clear();
        Tracker.events.clear();
        // A large free count on the root filesystem lets the space check pass;
        // tooLittleSpaceAsksAndRetryUnpacks registers a small one to make it fail.
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        activity = TestSupport.gameActivity();
        // The loader is reset after the activity exists, so the next AutoUpdate.start builds a new
        // ResourceLoader against this test's activity.
        freshLoader();
    }

    /** The loader and the download counter are per process; each start here plays a new process. */
    private static void freshLoader() throws Exception {
        // The timer left over from an earlier loader is cancelled before that loader is dropped,
        // so its scheduled work cannot fire inside the next test.
        Field instance = field(ResourceLoader.class, "instance");
        if (instance.get(null) != null) {
            Timer timer = (Timer) field(ResourceLoader.class, "timer").get(instance.get(null));
            if (timer != null) {
                timer.cancel();
            }
        }
        // Clearing the static instance makes ResourceLoader.getInstance create a new loader, and
        // downTaskId starts again at 0 as it would in a new process.
        instance.set(null, null);
        field(Downloader.class, "downTaskId").set(null, 0);
    }

    /**
     * getDeclaredField finds only fields declared on c itself, not inherited ones; setAccessible
     * lets the tests read and write private and static fields.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Messages pile up across starts within one test, so a second run waits for a count of 2 and
     * not 1.
     */
    private static void finished(final int count) throws Exception {
        TestSupport.waitFor(() -> UnityPlayer.messages.size() >= count);
    }

    /** Waits for one of the updater's prompts to show and gives its message. */
    private static String prompt() throws Exception {
        // The dialog must both be showing and hold the alert message view; the updater's progress
        // dialog has no such view, so it is never mistaken for a prompt.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ddl_update_alert_message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ddl_update_alert_message)).getText().toString();
    }

    /**
     * Clicks whatever dialog is latest, so callers first wait with prompt() to be sure that dialog
     * is the prompt.
     */
    private static void pressYes() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ddl_update_alert_yes).performClick();
    }

    /**
     * Keeps only the logged requests with a Range value, such as "2.zip bytes=0-", which leaves
     * out the config.xml fetch.
     */
    private static List<String> ranged() {
        List<String> list = new ArrayList<String>();
        for (String r : UpdateApi.requests) {
            if (r.contains("bytes=")) {
                list.add(r);
            }
        }
        return list;
    }

    @Test
    public void firstRunUnpacksTheBundledZipOnce() throws Exception {
        // The first start unpacks the bundled zip, reports resource version 1 and leaves the
        // progress bar at 100.
        AutoUpdate.start(activity);
        finished(1);
        assertEquals("MainLogic OnUpdateFinish 1", UnityPlayer.messages.get(0));
        File unpacked = new File(AutoUpdate.DATA_PATH + "updtest/res/base.txt");
        assertTrue(unpacked.exists());
        assertEquals(100, ((ProgressBar) AutoUpdate.dialog.findViewById(R.id.ddl_update_progress)).getProgress());

        // The unpacked file is deleted and a new process is played. Because what the first run
        // stored survives, the second start reports version 1 again without unpacking, and the
        // file stays gone.
        unpacked.delete();
        freshLoader();
        AutoUpdate.start(activity);
        finished(2);
        assertEquals("MainLogic OnUpdateFinish 1", UnityPlayer.messages.get(1));
        assertFalse(unpacked.exists());
    }

    @Test
    public void updateDownloadsEachPatchAndTheExtensionThenGoesOn() throws Exception {
        // The server offers resource version 3 plus the extension, so the updater needs patches 2
        // and 3 and extall.zip.
        UpdateApi.resVersion = 3;
        UpdateApi.ext = true;
        AutoUpdate.start(activity);
        // The prompt shows the three sizes summed and formatted by getUnitFileSize; a total of
        // 1572864 bytes, for example, would read "1.50MB".
        long size = UpdateApi.file("2.zip").length + UpdateApi.file("3.zip").length + UpdateApi.file("extall.zip").length;
        assertEquals(activity.getString(R.string.ddl_new_res_why, Strings.getUnitFileSize(size)), prompt());
        pressYes();
        finished(1);
        assertEquals("MainLogic OnUpdateFinish 3", UnityPlayer.messages.get(0));
        // Each file is fetched once, in version order and then the extension, and each starts at
        // byte 0 because nothing was partly downloaded.
        assertEquals(Arrays.asList("2.zip bytes=0-", "3.zip bytes=0-", "extall.zip bytes=0-"), ranged());
        assertTrue(new File(AutoUpdate.DATA_PATH + "updtest/res/patch3.txt").exists());
        assertTrue(new File(AutoUpdate.DATA_PATH + "updtest/ext/ext.txt").exists());
        assertEquals("3", PreferencesUtil.get("curresver"));
    }

    @Test
    public void newerApkIsDownloadedCheckedAndOfferedForInstall() throws Exception {
        // Only the app version is newer, so confirming the prompt leads to an install intent and
        // not to a resource download.
        UpdateApi.apkVersion = 2;
        AutoUpdate.start(activity);
        prompt();
        pressYes();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK at the intent's path has the same MD5 as the one served, so it arrived whole.
        assertEquals(SdkServer.md5(UpdateApi.file("game.apk")), MD5Util.getFileMD5String(new File(install.getData().getPath())));
        // The game is not told to go on while an install is pending.
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void nothingNewerGoesStraightOnToTheGame() throws Exception {
        AutoUpdate.start(activity);
        finished(1);
        // With nothing newer, config.xml is the only request made.
        assertEquals(Arrays.asList("config.xml"), UpdateApi.requests);
        assertFalse(AutoUpdate.dialog.isShowing());
        assertTrue(Tracker.events.containsAll(Arrays.asList("gxwc=更新完成", "qdyx=启动游戏")));
    }

    @Test
    public void tooLittleSpaceAsksAndRetryUnpacks() throws Exception {
        ShadowStatFs.registerStats("/", 100, 100, 100);
        AutoUpdate.start(activity);
        // Pressing yes on this prompt retries the unpack, and the larger free space registered
        // just before it lets that retry succeed.
        assertEquals(activity.getString(R.string.ddl_extract_sd_failed, 50L), prompt());
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        pressYes();
        finished(1);
        assertEquals("MainLogic OnUpdateFinish 1", UnityPlayer.messages.get(0));
    }

    @Test
    public void missingZipOrVersionFileIsReported() throws Exception {
        // With this dirbase the updater finds no bundled zip and shows the zip-not-found prompt.
        UpdateApi.dirbase = "/alterio/updnozip/";
        AutoUpdate.start(activity);
        assertEquals(activity.getString(R.string.ddl_zip_notfound_failed), prompt());

        // Tracker events are cleared so the frequency check below counts only the second start.
        freshLoader();
        Tracker.events.clear();
        UpdateApi.dirbase = "/alterio/updnover/";
        AutoUpdate.start(activity);
        assertEquals(activity.getString(R.string.ddl_allzip_no_versiontxt_failed), prompt());
        // A further half second of looper time gives any late message the chance to arrive before
        // the test checks that none did.
        final long end = System.currentTimeMillis() + 500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(UnityPlayer.messages.isEmpty());
        // After a failed unpack the first-run flag stays set, so the next start tries the unpack
        // again.
        assertTrue(PreferencesUtil.getBoolean("isFirst"));
        assertEquals(1, Collections.frequency(Tracker.events, "ajysb=Assets解压失败"));
        // The size stored by the first scan must not change when yes retries and fails the same
        // way.
        long scanned = PreferencesUtil.getLong("unzipSize");
        pressYes();
        assertEquals(activity.getString(R.string.ddl_allzip_no_versiontxt_failed), prompt());
        assertEquals(scanned, PreferencesUtil.getLong("unzipSize"));
    }

    @Test
    public void withoutConfirmationTheDownloadStartsAtOnce() throws Exception {
        UpdateApi.resVersion = 2;
        // The loader is created and initialised before start, with no tasks yet. Turning off
        // confirmation then makes start download version 2 without any prompt, so no pressYes is
        // needed.
        AutoUpdate.activity = activity;
        ResourceLoader.getInstance().init(null, null);
        assertEquals(0, Task.allTaskCount);
        ResourceLoader.getInstance().setNeedConfirm(false);
        AutoUpdate.start(activity);
        finished(1);
        assertEquals("MainLogic OnUpdateFinish 2", UnityPlayer.messages.get(0));
    }

    @Test
    public void aDownloadStoppedRightAfterItsStartStaysStopped() throws Exception {
        UpdateApi.resVersion = 2;
        AutoUpdate.start(activity);
        prompt();
        pressYes();
        @SuppressWarnings("unchecked")
        final Task download = ((Vector<Task>) field(ResourceLoader.class, "allTask").get(ResourceLoader.getInstance())).get(0);
        // Stopping the task right after it starts must hold: once stoped is set and half a second
        // has passed, no ranged request has been made.
        download.stop();
        TestSupport.waitFor(() -> download.stoped);
        final long end = System.currentTimeMillis() + 500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(ranged().isEmpty());
    }

    @Test
    public void aSlowDownloadOverMobileDataIsNotCutOffForWeakWifi() throws Exception {
        UpdateApi.resVersion = 2;
        // The server pauses 6 s mid-transfer while Wi-Fi reads as disconnected, so the device is
        // on mobile data. The slow transfer must still finish and report version 2.
        UpdateApi.pauseMillis = 6000;
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, false));
        AutoUpdate.start(activity);
        prompt();
        pressYes();
        finished(1);
        assertEquals("MainLogic OnUpdateFinish 2", UnityPlayer.messages.get(0));
    }

    @Test
    public void wrongMd5DeletesTheFileAndRetryDownloadsAgain() throws Exception {
        UpdateApi.resVersion = 2;
        // While 2.zip is corrupt its MD5 check fails, the updater deletes the file and shows the
        // download error prompt.
        UpdateApi.corrupt.add("2.zip");
        AutoUpdate.start(activity);
        prompt();
        pressYes();
        assertEquals(activity.getString(R.string.ddl_down_error), prompt());
        assertFalse(new File(AutoUpdate.getSavePath("2.zip")).exists());
        // With the corruption removed, yes downloads again. Since the bad file was deleted, the
        // second request also starts at byte 0.
        UpdateApi.corrupt.clear();
        pressYes();
        finished(1);
        assertEquals("MainLogic OnUpdateFinish 2", UnityPlayer.messages.get(0));
        assertEquals(Arrays.asList("2.zip bytes=0-", "2.zip bytes=0-"), ranged());
    }

    @Test
    public void partialFileResumesWithRange() throws Exception {
        UpdateApi.resVersion = 2;
        AutoUpdate.start(activity);
        prompt();
        // The first 50 bytes of 2.zip are written to its save path before confirming, so the
        // download asks for "bytes=50-" and only the rest is sent.
        FileOutputStream out = new FileOutputStream(AutoUpdate.getSavePath("2.zip"));
        out.write(UpdateApi.file("2.zip"), 0, 50);
        out.close();
        pressYes();
        finished(1);
        assertEquals("MainLogic OnUpdateFinish 2", UnityPlayer.messages.get(0));
        assertEquals(Arrays.asList("2.zip bytes=50-"), ranged());
    }

    @Test
    public void noNetworkShowsTheNetworkPromptAndRetryDownloads() throws Exception {
        UpdateApi.resVersion = 2;
        AutoUpdate.start(activity);
        prompt();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // The active network is saved, then set to null so the download cannot start; the prompt
        // text is the weak-Wi-Fi string with four full-width exclamation marks added.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        pressYes();
        assertEquals(activity.getString(R.string.ddl_wifi_weak) + "！！！！", prompt());
        // Restoring the saved network before the second yes lets the retry download and finish.
        shadowOf(cm).setActiveNetworkInfo(network);
        pressYes();
        finished(1);
        assertEquals("MainLogic OnUpdateFinish 2", UnityPlayer.messages.get(0));
    }
}
