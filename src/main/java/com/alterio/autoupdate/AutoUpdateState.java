/*
 * Holds the integer codes sent as Message.what to the shared update handler or passed to
 * errorCallBack, task state values, and one preference key name.
 */
package com.alterio.autoupdate;

public interface AutoUpdateState {
    //开始下载APK主包
    public static final int DOWN_UPDATE = 10000012;
    public static final int INIT_FAIL = 10000011;
    public static final int INIT_OK = 10000010; // 初始化成功
    public static final int DOWN_RES = 10000014; // 补丁资源下载包
    public static final int DOWN_RESALL = 10000015; // 全量资源下载包
    public static final int UNZIP_RES = 10000016; // 生成资源
    /**
     * DownloadTask sends this after PROPORTIONSIZE, once the byte text has been set.
     */
    public static final int DOWN_TEXT_UPDATE_PROCESS = 10000038;	//下载进度改变
    public static final int APK_DOWN_OVER = 10000013;
    public static final int EXTPACKAGE_CANCEL = 10000034;

    public static final int FINISH_TASK = 10000040;

    /**
     * Sent once, when asset extraction resolves its paths and is about to begin.
     */
    public static final int INITRESTOSDCARD = 10000026;
    /**
     * Sent by both tasks each time they set a new current percent.
     */
    public static final int PROPORTIONSIZE = 10000024;
    public static final int CHECKRES_OK = 10000025;
    public static final int CHECKDATA = 10000022;
    /**
     * Used by DownloadTask when no network is available, before any Downloader exists.
     */
    public static final int NETWORK_FAIL = 10000023;
    public static final int PROPORTIONSIZEFOINITRESTOSDCARD = 10000027;
    public static final int SELECTSERVER_OK = 10000028; //服务器列表完成
    public static final int TESTSERVERCONNECTION = 10000029; //测试服务器链接情况
    public static final int jieyaFiald = 10000030; //解压失败
    public static final int checkSDXuanqu = 10000031; //判断是选取
    public static final int checkSDXuanquSuc = 10000032; //判断是选取成功
    public static final int START_TASK = 10000033;	//任务开始
    public static final int  DOWN_CONFIRM_PROCESS = 10000037; //已下载的进度

    /**
     * Used when creating or starting the Downloader throws.
     */
    public static final int DOWNLOAD_FAIL=10000017;	//resource load failed
    /**
     * Used for every extraction failure in AssetsResToSdCardTask, with errorText set just before.
     */
    public static final int UNZIPFAIL=10000021;
    public static final int REDOWNLOAD=10000019;
    public static final int ISREDOWNLOAD=10000020;

    public static final int BEGIN_EXTPACKAGE = 10000039;	//开始解压
    public static final int DOWN_TEXT_UPDATE_PROCESS_TIMER = 10000039;

    /**
     * Key name string, unlike the integer codes around it.
     */
    public static final String RESOURCE_PATH_KEY = "resource_path";
    public static final int EXTPACKAGE_CANCEL_LISTENER = 10000036;	//解压时取消

    //WiFi
    public static final int WIFIBROKEN = 10000056;
    public static final int NONET = 10000057;
    public static final int NONET_MORE = 10000058;
    public static final int DOWNLOAD_GOOGLE_APK =10000040;

    public static final int ALLTASK_STOPED = 10000035;

    //状态信息
    public static final int STATE_NONE = 10000078;
    public static final int STATE_FINISH = 10000079;
    public static final int STATE_LOADING = 10000080;
    public static final int STATE_STOPPED= 10000081;
}
