/*
 * Runs an ordered list of update tasks, downloads and others, as one process-wide object, and
 * drives the update dialog through messages to mHandler. init stores the tasks and an outside
 * handler and measures the downloads. A DOWN_CONFIRM_PROCESS message adds up the bytes still to
 * fetch and then asks the user or calls start(). start() runs the first task and a one-second
 * refresh timer; each finished task calls completedCallBack, which starts the next task that has
 * not been started. Progress, error and network messages come back through mHandler, which shows
 * retry or exit dialogs and sends analytics events. The counters live in static fields of Task and
 * Downloader and in AutoUpdate's flags.
 */
package com.alterio.autoupdate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.alterio.common.inface.SDKManager;
import com.alterio.util.Strings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**资源加载器**/
public class ResourceLoader
{
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ResourceLoader instance = null;//资源加载器的单例类
    /**
     * Rebuilt on each DOWN_CONFIRM_PROCESS as the sum, over the download tasks, of total bytes
     * minus bytes already on disk; for example, 50 MB total with 20 MB present adds 30 MB.
     */
    public static long needDownBytes=0;//需要的总字节数= all-now
    /**
     * Set by reComputeSize; start() does nothing while it is 0, which stays true until init gets a
     * list with at least one task.
     */
    public static int downTaskCount=0;
    /**
     * Shown per second, in readable units, in the download label.
     */
    public static long downSpeed=0;
    /**
     * Set when the user confirms, or when confirmation is off and there are bytes to fetch; it is
     * never cleared here.
     */
    public static boolean isFirstDown=false;
    /**
     * Handler passed to init; it receives DOWN_RESALL, ALLTASK_STOPED and
     * EXTPACKAGE_CANCEL_LISTENER, so it must be set before any of those can fire.
     */
    private Handler externalHandler;
    /**
     * Repeating timer that calls nowTask.update() on its own thread; it is replaced on each timer
     * message and cancelled by stop() or when every task has completed.
     */
    private Timer timer;
    /**
     * One error dialog built in getInstance and shared by all message boxes; each box returns
     * without effect while the dialog is showing, so a second error during that time is dropped.
     */
    private static AlertDialog alertDialog;
    /**
     * Its order sets the order in which tasks start and their "(i/n)" labels.
     */
    private Vector<Task> allTask;
    private Task nowTask = null;
    /**
     * When true, the user is asked before a download with bytes left to fetch.
     */
    private boolean needConfirm=true;
    
	/**
	 * Last progress value that was reported as an event, so the same percentage is not sent twice
	 * in a row.
	 */
	private int downLoadFlag = 0;
	/**
	 * Set in start() from the resource URL suffix; it picks the download event name.
	 */
	private boolean isAllZip = false;//是否直接是baseall.zip或者all.zip
	
    /**
     * AutoUpdate.activity must be set before the first call, because that call builds the dialog
     * and reads its title from the activity's resources.
     */
    public static ResourceLoader getInstance() {
        if(instance == null) {
            instance = new ResourceLoader();
            alertDialog=new AlertDialog(AutoUpdate.activity);
            alertDialog.initDialog();
            alertDialog.setTitle(AutoUpdate.activity.getResources()
    				.getString(ResourceUtil.getStringId(AutoUpdate.activity,"ddl_app_name")));
        }
        return instance;
    }

    @SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AutoUpdateState.UNZIPFAIL: // 出错提示
				DDLMessageBox2((Task)msg.obj);
				break;
			case AutoUpdateState.PROPORTIONSIZE: // 刷新进度
				update();
				break;
			case AutoUpdateState.START_TASK: // 任务开始
				// Download tasks show the byte text; other tasks get an "(i/n)" label found by
				// identity. A task not in the list gets an empty label.
				Task t = (Task)msg.obj;
				if(t instanceof DownloadTask){
					AutoUpdate.dialog.showDownText();
				}else{
					String count = "";
					for(int i = 0;i < allTask.size();i++){
						if(t == allTask.get(i))
							count = "(" + (i+1) + "/" + Task.allTaskCount + ")";
					}
					AutoUpdate.dialog.hideDownText(count);
				}
				break;
			case AutoUpdateState.DOWN_CONFIRM_PROCESS: // 计算需要下载的大小
				// Reset before summing, so a repeated confirm message does not add to the old
				// total.
				needDownBytes =0;
				for(Task task : allTask){
					if(task instanceof DownloadTask){
						DownloadTask downTask = (DownloadTask)task;
						needDownBytes += (downTask.getTotalBytes()-downTask.getFileBytes());
					}
				}
				// With nothing left to download, or with confirmation turned off, the tasks start
				// without asking the user.
				if(needDownBytes>0){
					if(needConfirm){
						confirmUpdate();
					}else{
						isFirstDown=true;
						start();
						AutoUpdate.dialog.showProcess();
					}
				}else{
					// start(Task) increments the index before use, so resetting it to -1 gives the
					// first task index 0.
					Task.nowTaskIndex=-1;
					start();
					AutoUpdate.dialog.showProcess();
				}
				break;
			case AutoUpdateState.DOWNLOAD_FAIL: // 下载失败
				AutoUpdate.isDownloading = false;
				SDKManager.event("sbxz", "下载失败");
				DDLMessageBox2((Task)msg.obj);
				break;
			case AutoUpdateState.APK_DOWN_OVER: // 需要安装apk
				AutoUpdate.needInstallApk = true;
				break;
			case AutoUpdateState.NETWORK_FAIL: // 检查网络
				networkMessageBox((Task)msg.obj);
				break;
			case AutoUpdateState.DOWN_TEXT_UPDATE_PROCESS: // 刷新下载量和速度
				String str = "";
				// Uses nowTask, so this message is only valid after start() has set a current
				// task.
				for(int i = 0;i < allTask.size();i++){
					if(nowTask == allTask.get(i))
						str = "(" + (i+1) + "/" + Task.allTaskCount + ")";
				}
				AutoUpdate.dialog.setDownUpdate(nowTask.getDownAndAllBytes() + str,
						Strings.getUnitFileSize(downSpeed) + "/s");
				break;
			case AutoUpdateState.DOWN_TEXT_UPDATE_PROCESS_TIMER: // 启动定时刷新
				// Cancels the old timer first, so only one refresh timer runs at a time.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				// First run after 1 s, then every 1 s.
				timer.schedule(new TimerTask() {
					public void run() {
						nowTask.update();
					}
				}, 1000, 1000);
				break;
			case AutoUpdateState.EXTPACKAGE_CANCEL_LISTENER: // 转发给外部
				externalHandler.sendEmptyMessage(AutoUpdateState.EXTPACKAGE_CANCEL_LISTENER);
				break;
			case AutoUpdateState.WIFIBROKEN: // wifi断开提示
				wifiBrokenMessageBox((Task)msg.obj);
				break;
			case AutoUpdateState.NONET: // 等待网络恢复
				// Polling runs on its own thread so that the handler thread is not blocked for up
				// to 30 s.
				Thread thread = new Thread(waitForNetwork);
				thread.start();
				break;
			case AutoUpdateState.NONET_MORE: // 网络太差提示
				noNetMessageBox((Task)msg.obj);
				break;
			case AutoUpdateState.CHECKDATA:
				Log.i("Unity", "==文件校验==");
				AutoUpdate.dialog.setTipTextShow();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Any exception, such as nowTask still being null before a task starts, is printed and the
	 * progress bar is left as it was.
	 */
	public synchronized void  update(){
		try {
			int currentProcess = nowTask.getCurrentProcess();
			mEventUpdate(currentProcess);
			AutoUpdate.dialog.setProgress(currentProcess);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends an event at 1% and at each multiple of 10 up to 100, only when the value changes; for
	 * example, the values 10, 10, 11, 20 send events for 10 and 20. Exactly one of the three
	 * AutoUpdate flags must be true for an event to go out; otherwise downLoadFlag still moves on
	 * and nothing is sent.
	 */
	private void mEventUpdate(int currentProcess) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String datetime = df.format(new Date());
		if ((currentProcess % 10 == 0 || currentProcess == 1)
				&& currentProcess != 0 && currentProcess <= 100
				&& currentProcess != downLoadFlag) {
				Log.d("Unity1",
						"====mEventUpdate currentProcess:" + currentProcess
								+ "==isDownloading:" + AutoUpdate.isDownloading
								+ "==isUnzipping:" + AutoUpdate.isUnzipping
								+ "==isAllZipUnzipping:"
								+ AutoUpdate.isAllZipUnzipping
								+ "==datetime:" + datetime);
			if (currentProcess != 0) {
				downLoadFlag = currentProcess;
				String eventName;
				String eventValue;
				if (AutoUpdate.isDownloading && !AutoUpdate.isUnzipping
						&& !AutoUpdate.isAllZipUnzipping) {
					if(isAllZip){
						eventName = "xzjd";
						eventValue = "下载进度_";
					}else{
						eventName = "xzjd_small";
						eventValue = "SmallZip下载进度_";
					}
					Log.d("Unity1", "====isDownloading mProcess:" + currentProcess);
					SDKManager
							.event(eventName + "_" + currentProcess, eventValue
									+ currentProcess + "_" + datetime);
				} else if (!AutoUpdate.isDownloading && AutoUpdate.isUnzipping
						&& !AutoUpdate.isAllZipUnzipping) {
					eventName = "jyjd";
					eventValue = "解压进度_";
					Log.d("Unity1", "====isUnzipping mProcess:" + currentProcess);
					SDKManager
							.event(eventName + "_" + currentProcess, eventValue
									+ currentProcess + "_" + datetime);
				} else if (!AutoUpdate.isDownloading && !AutoUpdate.isUnzipping
						&& AutoUpdate.isAllZipUnzipping) {
					eventName = "ajyjd";
					eventValue = "Assets解压进度_";
					Log.d("Unity1","====isAllZipUnzipping mProcess:" + currentProcess);
					SDKManager
							.event(eventName + "_" + currentProcess, eventValue
									+ currentProcess + "_" + datetime);
				}
			}
		}
	}
	
	public static AlertDialog getDialog(){
		return alertDialog;
	}
    
    public void init(){
    	 allTask = new Vector<Task>();
    }

	/**
	 * A null list is replaced by an empty one. Task.allTaskCount is then set to the list size and
	 * the index to -1, and the download sizes are computed.
	 */
	public void init(Vector<Task> task, Handler handler) {
		this.allTask = task;
		if (task == null) {
			init();
		}
		Task.allTaskCount = allTask.size();
		Task.nowTaskIndex=-1;
		this.externalHandler = handler;
		reComputeSize();
	}
	
	public void setNeedConfirm(boolean b){
		this.needConfirm=b;
	}
	
	private void reComputeSize(){
		 if(allTask==null)return;
		 if(allTask.size()==0)return;
		 // Half the task count, rounded up: 5 tasks give 3 and 1 task gives 1.
		 downTaskCount=(allTask.size()+1)/2;
		 for(int i=0;i<allTask.size();i++){
		    Task t=allTask.get(i); 
		    if(t instanceof DownloadTask){
		  	   DownloadTask downTask=(DownloadTask)t;
		  	   downTask.computeTotalSize();
		    }
		 }
	}
	
	/**
	 * Builds a new dialog on each call that shows the formatted needDownBytes; confirm starts the
	 * tasks and shows progress, and cancel ends the process.
	 */
	public void confirmUpdate(){
	    String newResWhy;
	    final AlertDialog confirmDialog=new AlertDialog(AutoUpdate.activity);
	    confirmDialog.initDialog();
	    newResWhy = AutoUpdate.activity.getResources().getString(
						ResourceUtil.getStringId(AutoUpdate.activity,"ddl_new_res_why"),Strings.getUnitFileSize(needDownBytes));
	    confirmDialog.setMessage(newResWhy);
	    Button yes=confirmDialog.getButtonYes();
	    yes.setText(AutoUpdate.activity.getResources()
				.getString(ResourceUtil.getStringId(AutoUpdate.activity,"ddl_confirm")));
		yes.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				confirmDialog.myDialogCancel();
				isFirstDown=true;
				start();
				AutoUpdate.dialog.showProcess();
			}
		});
	    Button no=confirmDialog.getButtonNo();
	    no.setText(AutoUpdate.activity.getResources()
				.getString(ResourceUtil.getStringId(AutoUpdate.activity,"ddl_cancel")));
		no.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				confirmDialog.myDialogCancel();
				System.exit(0);
			}
		});
		confirmDialog.myDialogShow();
	}

	/**
	 * Scans in list order and counts the completed tasks it passes. It starts the first task that
	 * is neither started nor completed, then stops scanning; started tasks that are not finished
	 * are skipped without being counted. A needTaskId of zero or more on the finished task t
	 * blocks the next start until that task is completed. Example: with A done and B new, B starts
	 * and the count is 1 of 2; when B finishes, the count reaches 2.
	 */
	public void completedCallBack(Task t) {
		int completedCount = 0;
		Log.i("Unity", "==ResourceLoader:completedCallBack--0000"+t.taskType);
		for (Task task : allTask) {
			if (task.started || task.completed) {
				if (task.completed)
					completedCount++;
				continue;
			} else {
				if (t.needTaskId >= 0) {
					Task needTask = getTask(t.needTaskId);
					if (needTask.completed){
						Log.i("Unity", "==ResourceLoader:completedCallBack---11111");
						start(task);
					}
				} else {
					Log.i("Unity", "==ResourceLoader:completedCallBack---22222"+task.taskType);
					start(task);
				}
				break;
			}
		}
		// Only when every task is completed is DOWN_RESALL sent outward and the refresh timer
		// stopped.
		if (completedCount == allTask.size()) {
			externalHandler.sendEmptyMessage(AutoUpdateState.DOWN_RESALL);
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	private void start(Task t) {
		// Every call moves the index forward and sends START_TASK, even for a task that has
		// already been started or completed.
		nowTask = t;
		// The index advances on every call, even when t is already started or completed. The
		// START_TASK message is still sent, so the dialog label is refreshed.
		Task.nowTaskIndex++;
		if (!t.started && !t.completed) {
			t.started = true;
			t.start();
		}
		Message m = new Message();
		m.what = AutoUpdateState.START_TASK;
		m.obj = t;
		mHandler.sendMessage(m);

	}

	public void start() {
		// 判断all.zip
		if(downTaskCount==0)return;
		SDKManager.event("gxks", "更新开始");
		String urlTemp = AutoUpdate.getResUrl(AutoUpdate.config.curresver);
		// Any URL ending in "baseall.zip" also ends in "all.zip".
		isAllZip = urlTemp.endsWith("all.zip") || urlTemp.endsWith("baseall.zip");
		Log.d("Unity", "======all zip:"+isAllZip);

		// Starts only the first task; the rest are started one by one from completedCallBack.
		for (Task t : allTask) {
			start(t);
			break;
		}
		mHandler.sendEmptyMessage(AutoUpdateState.DOWN_TEXT_UPDATE_PROCESS_TIMER);
	}
	
    /**
     * START_TASK refreshes the label first; t.retry() then runs on a new thread, so it does not
     * block the caller.
     */
    public void retry(final Task t){
    	Message m = new Message();
    	m.what = AutoUpdateState.START_TASK;
    	m.obj = t;
    	mHandler.sendMessage(m);
    	Thread thread = new Thread(new Runnable() {
    		public void run() {
    			t.retry();
    		}
    	});
    	thread.start();
    }

	/**
	 * Asks every task to stop; each task is expected to report back through stopedCallBack.
	 */
	public void stop() {
		for (Task t : allTask) {
			t.stop();
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Once every task is stopped or completed, ALLTASK_STOPED is sent outward and the task list is
	 * emptied. A later start() then has no task to run.
	 */
	void stopedCallBack(Task t) {
		// Completed tasks count as stopped, so a list where some tasks are done and the rest are
		// stopped still counts as all stopped.
		int stopCount = 0;
		for (Task task : allTask) {
			if (task.stoped || task.completed ) {
				stopCount++;
				Log.d("Unity", "stopedCallBack stopCount2:"+task.stoped);
			} 
		}
		if (stopCount == allTask.size()) {
			externalHandler.sendEmptyMessage(AutoUpdateState.ALLTASK_STOPED);
			allTask.clear();
		}
	}

    /**
     * Linear search by taskId; it returns null when no task has that id.
     */
    private Task getTask(int taskId) {
    	for (Task task : allTask) {
    		if (task.taskId == taskId) {
    			return task;
    		}
    	}
    	return null;
    }
    
    /**
     * Returns false when there is no active network, when it is not connected, or when any
     * exception is thrown.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        try {
            ConnectivityManager mgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mgr.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                result = true;
            }
		} catch (Exception e) {
			 e.printStackTrace();
		}
        return result;
    }
    
    private void networkMessageBox(final Task t){
    	// When the network is up, NETWORK_FAIL shows nothing.
    	if(!isNetworkAvailable(AutoUpdate.activity)){
    		DDLMessageBox2(t);
    	}
    }
	
	/**
	 * Shows the task's errorText; retry calls retry(t) with the same task, and cancel ends the
	 * process.
	 */
	private void DDLMessageBox2(final Task t) {
		if(alertDialog!=null&&!alertDialog.isShowing()){
			alertDialog.setMessage(t.errorText);
			Button yes = alertDialog.getButtonYes();
			yes.setText(AutoUpdate.activity.getResources()
					.getString(ResourceUtil.getStringId(AutoUpdate.activity,
							"ddl_retry")));
			yes.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					alertDialog.myDialogCancel();
					Log.i("Unity", "==DDLMessageBox2="+Downloader.downState);
					retry(t);
				}
			});
			Button no = alertDialog.getButtonNo();
			no.setText(AutoUpdate.activity.getResources()
					.getString(ResourceUtil.getStringId(AutoUpdate.activity,
							"ddl_cancel")));
			no.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					alertDialog.myDialogCancel();
					System.exit(0);
				}
			});
			alertDialog.myDialogShow();
		}
	}
	
	private void wifiBrokenMessageBox(final Task t){
		if(alertDialog!=null&&!alertDialog.isShowing()){
			// The mobile-data hint is added only when the SIM is ready and a mobile network is
			// active.
			if(isMobileConnected(AutoUpdate.activity)){
				alertDialog.setMessage(AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_wifi_weak"))+
						AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_wifi_broken_mobile"))+"！！！");
			}else{
				alertDialog.setMessage(AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_wifi_weak"))+"！！！！");
			}
			Button yes = alertDialog.getButtonYes();
			yes.setText(AutoUpdate.activity.getResources()
					.getString(ResourceUtil.getStringId(AutoUpdate.activity,
							"ddl_confirm")));
			yes.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// On mobile data, confirming allows downloads over mobile. With neither mobile
					// data nor Wi-Fi, a toast is shown and the return keeps the dialog open.
					if(isMobileConnected(AutoUpdate.activity)){
						Downloader.isPermit3G = true;
					}else{
						if(!WifiChangedReceiver.isHasWifi){
							Toast.makeText(AutoUpdate.activity,AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_wifi_none")),Toast.LENGTH_LONG).show();
							return;
						}
					}
					alertDialog.myDialogCancel();
					// The retry is skipped while downState equals STATE_LOADING.
					if(Downloader.downState != AutoUpdateState.STATE_LOADING){
						Thread thread = new Thread(retryTask);
						thread.start();
					}
				}
			});
			Button no = alertDialog.getButtonNo();
			no.setText(AutoUpdate.activity.getResources()
					.getString(ResourceUtil.getStringId(AutoUpdate.activity,
							"ddl_cancel")));
			no.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					alertDialog.myDialogCancel();
					System.exit(0);
				}
			});
			alertDialog.myDialogShow();
		}
	}
	
    private void noNetMessageBox(final Task t){
    	Log.d("Unity", "==showDialog==");
		if(alertDialog!=null&&!alertDialog.isShowing()){
			// The message ends in one or two marks, depending on whether Wi-Fi is present.
			if(WifiChangedReceiver.isHasWifi){
				alertDialog.setMessage(AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_wifi_weak"))+"！");
			}else{
				alertDialog.setMessage(AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_wifi_weak"))+"！！");
			}
			Button yes = alertDialog.getButtonYes();
			yes.setText(AutoUpdate.activity.getResources()
					.getString(ResourceUtil.getStringId(AutoUpdate.activity,
							"ddl_retry")));
			yes.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// Same gate as the Wi-Fi dialog: mobile data allows downloads over mobile, and
					// with no Wi-Fi the dialog stays open with a toast.
					if(isMobileConnected(AutoUpdate.activity)){
						Log.i("NetCheck", "==isPermit3G||"+WifiChangedReceiver.isHasWifi);
						Downloader.isPermit3G = true;
					}else{
						Log.i("NetCheck", "==isHasWifi||"+WifiChangedReceiver.isHasWifi);
						if(!WifiChangedReceiver.isHasWifi){
							Toast.makeText(AutoUpdate.activity,AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_wifi_none")),Toast.LENGTH_LONG).show();
							return;
						}
					}
					alertDialog.myDialogCancel();
					if(Downloader.downState != AutoUpdateState.STATE_LOADING){
						Thread thread = new Thread(retryTask);
						thread.start();
					}
				}
			});
			Button no = alertDialog.getButtonNo();
			no.setText(AutoUpdate.activity.getResources()
					.getString(ResourceUtil.getStringId(AutoUpdate.activity,
							"ddl_cancel")));
			no.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					alertDialog.myDialogCancel();
					System.exit(0);
				}
			});
			alertDialog.myDialogShow();
		}
    }
    
    /**
     * Retries Downloader's static current task, not a task passed in.
     */
    private Runnable retryTask = new Runnable() {
		public void run() {
			Downloader.task.retry();
		}
	};
    
    
    /**
     * Checks the Wi-Fi level every 5 s for up to six checks. On the first check that is not weak
     * it starts a retry and stops. If all six are weak, count reaches 30, downState becomes
     * STATE_STOPPED and NONET_MORE is sent. An interrupted sleep still uses up one check. Example:
     * weak three times and good on the fourth check gives a retry after about 20 s.
     */
    private Runnable waitForNetwork = new Runnable() {
		public void run() {
			try {
				int count = 0;
				boolean recovered = false;
				while (count < 30) {
					count += 5;
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						continue;
					}
					if (Downloader.isWifiLevelWeak()) {
						continue;
					} else {
						Log.d("Unity", "==网络好了==");
						Thread t = new Thread(retryTask);
						t.start();
						recovered = true;
						break;
					}
				}
				if (!recovered && count == 30) {
					Downloader.downState = AutoUpdateState.STATE_STOPPED;
					Log.d("Unity", "==已经尝试多次,网络太差==");
					mHandler.sendEmptyMessage(AutoUpdateState.NONET_MORE);
				}
			} catch (Exception e) {

			}
		}

	};
	/**
	 * True only when the SIM is ready and the active network is an available mobile one.
	 */
	public boolean isMobileConnected(Context context) {  
        boolean isConnected = false;
        // A null context returns false without checking telephony.
        if (context != null) {  
            TelephonyManager mTelephonyManager = (TelephonyManager) context  
                    .getSystemService(Context.TELEPHONY_SERVICE);  
            // 获取当前的sim卡的状态  
            int state = mTelephonyManager.getSimState();  
            if (state == TelephonyManager.SIM_STATE_READY) {  
                // 获取到连接管理器  
                ConnectivityManager manager = (ConnectivityManager) context  
                        .getSystemService(Context.CONNECTIVITY_SERVICE);  
                // 获取当前活动的网络信息  
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();  
                if (networkInfo != null && networkInfo.isAvailable() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {  
                	isConnected = true;
                }
            }
        }
        return isConnected;  
    }
}
