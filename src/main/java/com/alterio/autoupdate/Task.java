package com.alterio.autoupdate;

import android.os.Handler;

/**
 * One step of the update run by ResourceLoader: a download, an unpack. Progress and errors go to
 * ResourceLoader's handler; an error message carries the task as its obj.
 */
public abstract class Task {
    public static int allTaskCount = 0;
    public static int nowTaskIndex = -1;

    public int taskId;
    public int taskType;
    /** The task that must be completed before this one, or -1. */
    public int needTaskId = -1;
    public boolean started = false;
    public boolean completed = false;
    public boolean stoped = false;
    public String errorText = "";
    protected Handler mHandler;

    private int currentProcess = 0;
    private String downAndAllBytes = "";

    public Task(int taskId) {
        this.taskId = taskId;
        mHandler = ResourceLoader.getInstance().mHandler;
    }

    public void start() {
        started = true;
        stoped = false;
    }

    public void stop() {
        stoped = true;
        ResourceLoader.getInstance().stopedCallBack(this);
    }

    public void retry() {
        stoped = false;
    }

    public abstract void doing();

    /** Asks ResourceLoader to show the current progress. */
    public void update() {
        mHandler.sendEmptyMessage(AutoUpdateState.PROPORTIONSIZE);
    }

    public void completedCallBack() {
        completed = true;
        ResourceLoader.getInstance().completedCallBack(this);
    }

    public void errorCallBack(int code) {
        mHandler.sendMessage(mHandler.obtainMessage(code, this));
    }

    public int getCurrentProcess() {
        return currentProcess;
    }

    public void setCurrentProcess(int currentProcess) {
        this.currentProcess = currentProcess;
    }

    /** The "done/total" text of a download, e.g. "1.00MB/4.00MB". */
    public String getDownAndAllBytes() {
        return downAndAllBytes;
    }

    public void setDownAndAllBytes(String downAndAllBytes) {
        this.downAndAllBytes = downAndAllBytes;
    }
}
