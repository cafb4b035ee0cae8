/*
 * Runs as one of ResourceLoader's tasks. start sets AutoUpdate.isUnzipping and unpacks on a new
 * thread, writing each entry of the zip under DATA_PATH plus XMLConfig.DIR2. When it finishes it
 * deletes the zip, updates curresver from version.txt and saves it, then reports to
 * completedCallBack. An IOException instead sets errorText and sends UNZIPFAIL, and retry starts
 * the whole unpack again.
 */
package com.alterio.autoupdate;

import com.alterio.common.inface.SDKManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded zip into the resource folder once its download (needTaskId) is done, then
 * takes the local version from the unpacked config/version.txt and saves it.
 */
public class UnzipTask extends Task {
    private String zipPath;

    public UnzipTask(int taskId, int needTaskId, String zipPath) {
        super(taskId);
        taskType = 3;
        this.needTaskId = needTaskId;
        this.zipPath = zipPath;
    }

    @Override
    public void start() {
        super.start();
        AutoUpdate.isUnzipping = true;
        SDKManager.event(EventCountEnum.JYKS, "解压开始");
        new Thread(new Runnable() {
            public void run() {
                doing();
            }
        }).start();
    }

    @Override
    public void doing() {
        try {
            ZipFile zip = new ZipFile(zipPath);
            int done = 0;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                File target = new File(AutoUpdate.DATA_PATH + XMLConfig.DIR2, entry.getName());
                if (!entry.isDirectory()) {
                    target.getParentFile().mkdirs();
                    InputStream in = zip.getInputStream(entry);
                    FileOutputStream out = new FileOutputStream(target);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                }
                // Directories count as entries, so with 4 entries the reported percentages are 25,
                // 50, 75 and 100.
                setCurrentProcess(++done * 100 / zip.size());
                update();
            }
            zip.close();
            new File(zipPath).delete();
            // Recording the config's extension MD5 makes checkUpdate skip the extension package
            // until the server's MD5 changes.
            if (zipPath.endsWith("extall.zip")) {
                PreferencesUtil.save("extall", AutoUpdate.config.md5ExtResAll);
            }
            int version = AutoUpdate.getResAllVersion();
            // When version.txt is missing or unreadable, curresver keeps its current value, but it
            // is still saved.
            if (version != -1) {
                AutoUpdate.config.curresver = version;
            }
            AutoUpdate.SaveLocalVer();
            AutoUpdate.isUnzipping = false;
            SDKManager.event(EventCountEnum.JYWC, "解压成功");
            completedCallBack();
        } catch (IOException e) {
            AutoUpdate.isUnzipping = false;
            SDKManager.event(EventCountEnum.JYSB, "解压失败");
            errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_extract_failed"));
            errorCallBack(AutoUpdateState.UNZIPFAIL);
        }
    }

    @Override
    public void retry() {
        super.retry();
        // The unpack starts again from the first entry and overwrites any files already written.
        start();
    }
}
