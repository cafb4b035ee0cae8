/*
 * Each task owns one Downloader, created in doing() once the network check passes, which saves to
 * a path derived from the URL. The byte counts held by the synchronized setters are turned by
 * update() into a percent, a byte text and a speed for mHandler. The stoped and completed flags
 * inherited from Task decide whether doing() starts the download and how stop() ends it.
 */
package com.alterio.autoupdate;

import android.util.Log;

import com.alterio.common.inface.SDKManager;
import com.alterio.util.Strings;

/**
 * Downloads one URL through Downloader on its own thread, reporting byte counts and speed to the
 * shared handler.
 */
public class DownloadTask extends Task {

    private String url;
    private Downloader dm;

    /**
     * Added to downBytes as part of the amount already done.
     */
    private volatile long fileBytes = 0;
    private volatile long totalBytes = 0;
    private volatile long downBytes = 0;
    /**
     * Value of downBytes at the previous update(), used to derive the speed.
     */
    private volatile long lastDownBytes = 0;

    public DownloadTask(int taskId, String url) {
        super(taskId);
        // Type 1, distinct from the 2 set by AssetsResToSdCardTask.
        taskType = 1;
        this.url = url;
    }

    @Override
    public void doing() {
        try {
            // When offline, the task fails with NETWORK_FAIL and no Downloader is made.
            if (!ResourceLoader.isNetworkAvailable(AutoUpdate.activity)) {
                errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_wifi_weak"))+"！！！！";
                errorCallBack(AutoUpdateState.NETWORK_FAIL);
                return;
            }

            dm = new Downloader(mHandler, AutoUpdate.config, this, url, AutoUpdate.getSavePath(url));
            // A stop that came while the manager was being made leaves the download unstarted.
            if (!stoped) {
                dm.toStart();
            }
        } catch (Exception e) {
            errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_down_error"));
            errorCallBack(AutoUpdateState.DOWNLOAD_FAIL);
        }
    }

    @Override
    public synchronized void update() {
        // Nothing is reported until totalBytes is known, which also keeps the division away from
        // zero.
        if (totalBytes > 0) {
            // Speed is the bytes gained since the previous call. Example: downBytes going from
            // 3,000,000 to 3,500,000 gives 500,000.
            ResourceLoader.downSpeed = downBytes - lastDownBytes;
            lastDownBytes = downBytes;

            // Example: fileBytes 20 MB plus downBytes 30 MB of 100 MB total gives 50.
            setCurrentProcess((int) (((double)downBytes +fileBytes)/ totalBytes * 100.0D));
            setDownAndAllBytes(Strings.getUnitFileSize(fileBytes+downBytes) + "/" + Strings.getUnitFileSize(totalBytes));
            mHandler.sendEmptyMessage(AutoUpdateState.PROPORTIONSIZE);
            mHandler.sendEmptyMessage(AutoUpdateState.DOWN_TEXT_UPDATE_PROCESS);
        }
    }

    @Override
    public void start() {
        super.start();
        // Cleared again in completedCallBack.
        AutoUpdate.isDownloading = true;
        SDKManager.event("ksxz", "开始下载");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                doing();
            }
        });
        thread.start();
    }

    /**
     * An unfinished download is stopped off the calling thread. A task stopped before doing()
     * created its manager is still marked stopped, and doing() then does not start it.
     */
    @Override
    public void stop() {
        // A finished task has no transfer to halt, so it stops on the calling thread.
        if (completed) {
            super.stop();
        } else {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    if (dm != null) {
                        dm.toStop();
                    }
                    DownloadTask.super.stop();
                }
            });
            thread.start();
        }
    }

    @Override
    public void completedCallBack() {
        Log.d("Unity","=====完成下载=======");
        super.completedCallBack();
        // Tells the shared loader this task has finished, after the base class has run its
        // completion.
        ResourceLoader.getInstance().stopedCallBack(this);
        AutoUpdate.isDownloading = false;
        SDKManager.event("wcxz", "完成下载");
    }

    @Override
    public void retry() {
        super.retry();

        // An existing Downloader is restarted. Without one, doing() runs on the calling thread,
        // including its network check.
        if (dm != null) {
            dm.toStart();
        } else {
            doing();
        }
    }

    /**
     * 初始化任务信息
     */
    public void computeTotalSize() {
        Downloader.computeTotalSize(url, mHandler, this);
    }

    /**
     * These accessors lock on the task, the same monitor as update(), so a setter waits while a
     * report is being built.
     */
    public synchronized long getFileBytes() {
        return fileBytes;
    }

    public synchronized void setFileBytes(long fileBytes) {
        this.fileBytes = fileBytes;
    }

    public synchronized long getTotalBytes() {
        return totalBytes;
    }

    public synchronized void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public synchronized long getDownBytes() {
        return downBytes;
    }

    public synchronized void setDownBytes(long downBytes) {
        this.downBytes = downBytes;
    }
}
