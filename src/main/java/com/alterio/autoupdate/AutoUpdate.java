package com.alterio.autoupdate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.alterio.common.inface.SDKManager;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

/**
 * The resource updater the game starts with its Activity, on the UI thread. It reads the update
 * config (ddl_update_config_url), unpacks the bundled zip on the first run, then downloads and
 * unpacks each newer patch, the extension package and a newer APK through ResourceLoader. When all
 * is done it offers the APK install, or closes the update screen and sends the game
 * MainLogic.OnUpdateFinish with the local resource version.
 */
public class AutoUpdate {
    public static Activity activity;
    public static XMLConfig config;
    public static WelcomeLoadingView dialog;
    public static boolean isDownloading = false;
    public static boolean isUnzipping = false;
    public static boolean isAllZipUnzipping = false;
    public static boolean needInstallApk = false;
    /** dirbase split at "/": "", data folder, resource folder (MKDIR). */
    public static String[] _iMkDirs;
    public static String DATA_PATH;
    public static String MKDIR;
    public static String Version_Path;
    public static String fromVersionDir;

    /** Whether the download list has been built (after the first-run unpack, if any). */
    private static boolean checked;
    private static Handler handler;

    public static void start(Activity act) {
        activity = act;
        isDownloading = isUnzipping = isAllZipUnzipping = needInstallApk = checked = false;
        SDKManager.event(EventCountEnum.QD, "启动");
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == AutoUpdateState.INIT_OK) {
                    configLoaded((XMLConfig) msg.obj);
                } else if (msg.what == AutoUpdateState.INIT_FAIL) {
                    configFailed();
                } else if (msg.what == AutoUpdateState.DOWN_RESALL && !checked) { // 全部完成: the first-run unpack
                    checkUpdate();
                } else if (msg.what == AutoUpdateState.DOWN_RESALL && needInstallApk) {
                    installApk();
                } else if (msg.what == AutoUpdateState.DOWN_RESALL) {
                    goOn();
                }
            }
        };
        dialog = new WelcomeLoadingView(act);
        dialog.show();
        loadConfig();
    }

    private static void loadConfig() {
        final String url = activity.getString(ResourceUtil.getStringId(activity, "ddl_update_config_url"));
        new Thread(new Runnable() {
            public void run() {
                XMLConfig c = new XMLConfig();
                try {
                    c.load(url);
                    handler.obtainMessage(AutoUpdateState.INIT_OK, c).sendToTarget();
                } catch (Exception e) {
                    Log.e("Unity", "==update config failed: " + e);
                    handler.sendEmptyMessage(AutoUpdateState.INIT_FAIL);
                }
            }
        }).start();
    }

    private static void configLoaded(XMLConfig c) {
        config = c;
        _iMkDirs = config.dirbase.split("/");
        DATA_PATH = getSDPath() + "/" + _iMkDirs[1] + "/";
        MKDIR = _iMkDirs[2];
        Version_Path = getSDPath() + config.dirbase + "config" + File.separator;
        new File(DATA_PATH).mkdirs();
        String local = PreferencesUtil.get("curresver");
        config.curresver = local.length() > 0 ? Integer.parseInt(local) : -1;
        if (PreferencesUtil.getBoolean("isFirst")) {
            Vector<Task> tasks = new Vector<Task>();
            tasks.add(new AssetsResToSdCardTask(0, dialog));
            ResourceLoader.getInstance().init(tasks, handler);
            ResourceLoader.getInstance().start();
            dialog.showProcess();
        } else {
            checkUpdate();
        }
    }

    /** Retry asks for the config again; cancel ends the game, as ResourceLoader's prompts do. */
    private static void configFailed() {
        final AlertDialog alert = new AlertDialog(activity);
        alert.initDialog();
        alert.setTitle(activity.getString(ResourceUtil.getStringId(activity, "ddl_app_name")));
        alert.setMessage(activity.getString(ResourceUtil.getStringId(activity, "ddl_update_exception")));
        alert.getButtonYes().setText(activity.getString(ResourceUtil.getStringId(activity, "ddl_retry")));
        alert.getButtonYes().setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                alert.myDialogCancel();
                loadConfig();
            }
        });
        alert.getButtonNo().setText(activity.getString(ResourceUtil.getStringId(activity, "ddl_cancel")));
        alert.getButtonNo().setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                alert.myDialogCancel();
                System.exit(0);
            }
        });
        alert.myDialogShow();
    }

    /**
     * Lists what is newer on the server: each patch download followed by its unpack, the
     * extension package the same way, then the APK. ResourceLoader sizes the downloads and asks.
     * Resources of an unknown version (-1: the bundled zip had no version.txt) get no patches.
     */
    private static void checkUpdate() {
        checked = true;
        Vector<Task> tasks = new Vector<Task>();
        int svrVer = AppStateSaved.isWithBaseRes() ? config.baseResVersionUpdated : config.svrresver;
        for (int v = config.curresver; v >= 0 && v < svrVer; v++) {
            addZip(tasks, getResUrl(v));
        }
        if (config.md5ExtResAll.length() > 0 && !config.md5ExtResAll.equals(PreferencesUtil.get("extall"))) {
            addZip(tasks, config.exturl);
        }
        if (config.apkver > getAppVersion()) {
            tasks.add(new DownloadTask(tasks.size(), config.apkurl));
        }
        if (tasks.isEmpty()) {
            goOn();
        } else {
            ResourceLoader.getInstance().init(tasks, handler);
        }
    }

    private static void addZip(Vector<Task> tasks, String url) {
        DownloadTask down = new DownloadTask(tasks.size(), url);
        tasks.add(down);
        tasks.add(new UnzipTask(tasks.size(), down.taskId, getSavePath(url)));
    }

    private static int getAppVersion() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private static void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(config.ApkTempFile)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private static void goOn() {
        SDKManager.event(EventCountEnum.GXWC, "更新完成");
        SDKManager.event(EventCountEnum.QDYX, "启动游戏");
        dialog.dismiss();
        UnityPlayer.UnitySendMessage("MainLogic", "OnUpdateFinish", String.valueOf(config.curresver));
    }

    /** The app's own external files folder (its internal one when there is none). */
    public static String getSDPath() {
        File dir = activity.getExternalFilesDir(null);
        return (dir != null ? dir : activity.getFilesDir()).getAbsolutePath();
    }

    public static String getSavePath(String url) {
        return DATA_PATH + url.substring(url.lastIndexOf('/') + 1);
    }

    /** The patch that takes the resources from version to version + 1: (base)n.zip. */
    public static String getResUrl(int version) {
        return config.resurl + (AppStateSaved.isWithBaseRes() ? "base" : "") + (version + 1) + ".zip";
    }

    /** The version in the unpacked config/version.txt, or -1. */
    public static int getResAllVersion() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(Version_Path + "version.txt"));
            String line = reader.readLine();
            reader.close();
            return Integer.parseInt(line.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static long getCurrentAvailableMemorySize() {
        return new StatFs(getSDPath()).getAvailableBytes();
    }

    public static void save_isFirst() {
        PreferencesUtil.saveBoolean("isFirst", false);
    }

    public static void SaveLocalVer() {
        PreferencesUtil.save("curresver", String.valueOf(config.curresver));
    }
}
