/*
 * Downloads one file over HTTP into a local file, resuming from the bytes already saved, then
 * checks its MD5 and reports the outcome to a DownloadTask and a Handler. The constructor asks the
 * server for the content length. toStart reads the local file length, runs init0 on the first call
 * for space checks and network listening, starts a Wi-Fi signal timer, and calls loading, which
 * appends the remaining bytes. downState is static and volatile, so toStop, the timer and the read
 * loop all steer the same download through it. processWhenOk picks the expected MD5 from XMLConfig
 * by the file's base name.
 */
package com.alterio.autoupdate;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.alterio.util.LogWriteFile;
import com.alterio.util.Strings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Each instance handles one URL and one save path, but the download state, the task and the
 * network receiver are static and shared by all instances.
 */
public class Downloader
{
	private String 	TAG		= "Downloader";
	private Handler mHandler;
	private XMLConfig mXmlConfig;
	// 已下载字节数
	private volatile long downBytes			= 0;	
	// 本地已下载文件大小
	private volatile long fileBytes 		= 0;
	// 总共需要下载字节数
	private volatile long totalBytes 		= 0;

	private String url;
	private File fileSave;
	private Timer timer;
	
	/**
	 * downState is shared by every Downloader, so starting or stopping one instance changes what
	 * isLoading and the read loop see in the others.
	 */
	public static int 	 _CURDOWNLOAD   = -1;
	public static volatile int   downState;
	
	public static boolean isPermit3G = false;
	
	/**
	 * Each constructor call overwrites this, so the most recently built Downloader decides which
	 * task receives callbacks.
	 */
	public static DownloadTask task;
	
	private static WifiChangedReceiver	wcr;
	/**
	 * Counts computeTotalSize probes that have finished, across all threads, and is guarded by the
	 * Downloader class lock.
	 */
	private static int          		downTaskId = 0;
	
    /**
     * Opens a connection only to read the content length, on the calling thread. getContentLength
     * yields -1 when the server gives no length, and an IOException leaves totalBytes at 0. init0
     * treats both results as a network failure.
     */
    public Downloader(Handler _mHandler, XMLConfig _mXmlConfig, DownloadTask _task, String url,String savePath_temp)
	{
    	task 		= _task;
    	mHandler 	= _mHandler;
    	mXmlConfig  = _mXmlConfig;
    	
		this.url 	= url;
		fileSave 	= new File(savePath_temp);
		try {
			// 如果文件不存在则创建新文件
			if (!fileSave.exists()) {
				fileSave.createNewFile();
			}

			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			totalBytes = conn.getContentLength();
			conn.disconnect();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Resetting to STATE_NONE makes the next toStart run init0 before downloading.
		downState = AutoUpdateState.STATE_NONE;
    }
    
	
	//--------------------------------------------------------------------------------------初始化--------------------------------------------------------------------------------------
    private void init0() {
    	try {
    		// On the first download of a batch, the combined size of all pending files is checked
    		// against free space and the flag is cleared, so later files check only their own
    		// totalBytes.
    		if(ResourceLoader.isFirstDown) {
    			if (ResourceLoader.needDownBytes > AutoUpdate.getCurrentAvailableMemorySize()) {
    				task.errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_extract_sd_failed"), Strings.getUnitFileSize(ResourceLoader.needDownBytes));
    				task.errorCallBack(AutoUpdateState.DOWNLOAD_FAIL);
    				return;
    			}
    			ResourceLoader.isFirstDown = false;
    		}else {
    			if (totalBytes > AutoUpdate.getCurrentAvailableMemorySize()) {
    				task.errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_extract_sd_failed"), Strings.getUnitFileSize(this.totalBytes));
    				task.errorCallBack(AutoUpdateState.DOWNLOAD_FAIL);
    				return;
    			}
    		}
    		
    		// A value of 0 or less means the length probe failed or the server gave no length.
    		if(getTotalBytes() <= 0) {
    			task.errorText = AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_wifi_weak"))+"！！！！";				
				task.errorCallBack(AutoUpdateState.NETWORK_FAIL);
				return;
    		}
    		
		} catch (Exception e) {
			task.errorText = AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_update_exception"));
			task.errorCallBack(AutoUpdateState.DOWNLOAD_FAIL);
			return;
		}
    	
    	SendDownLoadMsg(AutoUpdateState.PROPORTIONSIZE);
		
		// Moving to STATE_STOPPED lets toStart continue straight into loading in the same call. An
		// early return above leaves STATE_NONE, so nothing is downloaded.
		downState = AutoUpdateState.STATE_STOPPED;
		startNetLister();
    }
   
    /**
     * 向 Handler 发送消息
     */
    public synchronized void SendDownLoadMsg(int nMsg) {
    	if (mHandler != null) {
			mHandler.sendEmptyMessage(nMsg);
		}
	}
    
    /**
	 * 下载文件至本地
	 */
	private void loading() {
		// The Range header asks only for bytes after those already saved. For example, with
		// fileBytes 4000 it sends "bytes=4000-", and a 206 reply carries the remainder, which is
		// appended because the stream is opened in append mode.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		get.setHeader("RANGE", "bytes="+ fileBytes + "-");
		FileOutputStream fos = null;
		WritableByteChannel destChannel = null;
		ByteBuffer buffer = null;
		InputStream input = null;
		BufferedInputStream bis = null;
		ReadableByteChannel srcChannel = null;
		HttpResponse response = null;
		int code = 0;
		try {
			response = client.execute(get);
			fos = new FileOutputStream(fileSave, true);
			destChannel = Channels.newChannel(fos);
			
			// 初始化缓冲区的大小
			buffer = ByteBuffer.allocateDirect(1024 * 100);					
			
			code = response.getStatusLine().getStatusCode();

			// 416 means the requested range starts past the end of the resource, so nothing is
			// read and the completeness check below decides the state.
			if (code == 416) {
				// 416：请求范围无效，不读取数据
			} else if (code == 200 || code == 206) {
				input = response.getEntity().getContent();

				bis = new BufferedInputStream(input);
				srcChannel = Channels.newChannel(bis);
				// The loop ends at end of stream, or as soon as toStop or the timer changes
				// downState, which keeps the partial file ready for a later resume.
				while (srcChannel.read(buffer) != -1 && downState == AutoUpdateState.STATE_LOADING) {
					// 翻转缓冲区（把缓冲区的尺寸限制为当前的位置，并把位置重置为零，即为写做准备）
					buffer.flip();
					// downBytes counts only the bytes received in this session. fileBytes holds
					// the earlier ones.
					downBytes += buffer.limit();
					task.setDownBytes(downBytes);
					// 把缓冲区中的内容写入文件
					destChannel.write(buffer);
					// 重设缓冲区，使它可以接受读入的数据
					buffer.compact();					
				}
				
				// Writes out any bytes that compact carried over but that the loop did not write
				// before it exited.
				buffer.flip();
				while (buffer.hasRemaining()) {
					destChannel.write(buffer);
				}
				bis.close();
			}
			// 取消定时器
			timer.cancel();
			destChannel.close();
			fos.close();
			// 检查下载字节数是否完整
			if ((downBytes + fileBytes) == totalBytes) {
				downState = AutoUpdateState.STATE_FINISH;
				Log.i("Unity", "==DownLoader:processWhenOk11111");
				processWhenOk();
			} else {
				downState = AutoUpdateState.STATE_STOPPED;
			}
		} catch (IOException e) {
			timer.cancel();
			// A code of 0 means the request failed before any status arrived. NONET is reported
			// only if the state is still loading, so a stop already made by the timer is not
			// reported twice.
			if(code == 0) {
				if(downState == AutoUpdateState.STATE_LOADING) {
					downState = AutoUpdateState.STATE_STOPPED;
					Log.d("Unity", "==boom_e:"+e.toString());
					task.errorCallBack(AutoUpdateState.NONET);
				}
			}else {
				downState = AutoUpdateState.STATE_STOPPED;
			}
			e.printStackTrace();
		}
	}

    public boolean isNone() {
		return downState==AutoUpdateState.STATE_NONE;
	}
    
 	/**
	 * 判断是否正在下载
	 */
	public boolean isLoading() {
		return downState==AutoUpdateState.STATE_LOADING;
	}

	/**
	 * 检查当前下载是否已停止
	 */
	public boolean isStopped() {
		return downState==AutoUpdateState.STATE_STOPPED;
	}
	
	public boolean isFinished() {
		return downState == AutoUpdateState.STATE_FINISH;
	}

	/**
	 * 开始断点下载
	 */
	public void toStart() {
		// The current length of the local file becomes the resume offset, and the per-session
		// counter restarts at zero.
		try {
			RandomAccessFile randomAccessFile = new RandomAccessFile(
					this.fileSave, "rw");
			fileBytes = randomAccessFile.length();
			randomAccessFile.close();
			downBytes = 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (downState == AutoUpdateState.STATE_NONE) {
			init0();
		}
		if (downState == AutoUpdateState.STATE_STOPPED) {
			task.setDownBytes(0);
			task.setFileBytes(fileBytes);
			task.update();
			
			downState = AutoUpdateState.STATE_LOADING;
			// If the local file already holds totalBytes or more, no request is made and the file
			// goes straight to verification.
			if (fileBytes < totalBytes) {
				
				if(timer != null) {
					timer.cancel();
				}
				
				// The check first runs after 5 seconds and then every 10 seconds. While loading on
				// Wi-Fi with a weak signal, it stops the download, which also ends the read loop,
				// and reports an error.
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if(downState == AutoUpdateState.STATE_LOADING) {
							if(WifiChangedReceiver.isHasWifi || isPermit3G) {
								if(WifiChangedReceiver.isHasWifi && isWifiLevelWeak()) {
									if(downState == AutoUpdateState.STATE_LOADING) {
										downState = AutoUpdateState.STATE_STOPPED;
										if(WifiChangedReceiver.isHasWifi) {
											task.errorCallBack(AutoUpdateState.NONET);
											Log.d("Unity", "==NONET_toStart()");
										}else {
											task.errorCallBack(AutoUpdateState.WIFIBROKEN);
											Log.d("Unity", "==WIFIBROKEN_toStart()");
										}

										timer.cancel();
									}
								}								
							}
						}						
					}
				}, 5000, 10000);

				// loading runs on the caller's thread, so toStart blocks until the transfer ends
				// or is stopped.
				loading(); 

			} else {
				Log.i("Unity", "==DownLoader:processWhenOk2222");
				processWhenOk();
			}
		}
	}

	/**
	 * 停止下载
	 */
	public synchronized void toStop() {
		// Only a loading or finished download becomes stopped. STATE_NONE is kept so init0 still
		// runs on the next start.
		try {
			if (isLoading() || isFinished()) {
				downState = AutoUpdateState.STATE_STOPPED;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 删除本地文件
	 */
	public boolean toDelete() {
		// The state is changed first so that a running read loop exits at its next chunk. The
		// method returns true whether or not deletion happened.
		toStop();
		if (fileSave != null) {
			if (fileSave.exists()) {
				fileSave.delete();
			}
		}
		return true;
	}

	/**
	 * 获取文件的下载地址
	 */
	public String getURL() {
		return url;
	}

	/**
	 * 获取保存文件的地址
	 */
	public File getFileSave() {
		return fileSave;
	}

	/**
	 * 获取进度文件的地址
	 */
	public File getFileProcess() {
		return fileSave;
	}
    
	/**
	 * 计算下载总大小
	 */
	public static void computeTotalSize(final String _url, final Handler _handler, final DownloadTask _t) {
		// Runs on a new thread. It records the remote length and the local file length on the
		// task, creating the local file if needed. The handler receives DOWN_CONFIRM_PROCESS when
		// the shared counter reaches ResourceLoader.downTaskCount.
		new Thread(new Runnable() {
			public void run() {
				try {
					URL u = new URL(_url);
					HttpURLConnection conn = (HttpURLConnection) u.openConnection();
					long totalBytes = conn.getContentLength();
					
					String savePath_temp = AutoUpdate.getSavePath(_url);

					File mFileSave 		= new File(savePath_temp);
					// 如果文件不存在则创建新文件
					if (!mFileSave.exists()) {
						mFileSave.createNewFile();
					}
					
					RandomAccessFile randomAccessFile = new RandomAccessFile(mFileSave, "rw");
					long fileBytes = randomAccessFile.length();	
					randomAccessFile.close();
					conn.disconnect();
					
					_t.setTotalBytes(totalBytes);
					_t.setFileBytes(fileBytes);
					
					synchronized (Downloader.class) {
						downTaskId ++;
						if(downTaskId == ResourceLoader.downTaskCount) {
							_handler.sendEmptyMessage(AutoUpdateState.DOWN_CONFIRM_PROCESS);
						}
					}
				} catch (Exception e) {
					_t.errorText = AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_update_exception"));
					_t.errorCallBack(AutoUpdateState.DOWNLOAD_FAIL);
					return;
				}
			}
		}).start();
	}
   
	/**
	 * 返回该文件的总大小
	 */
	public long getTotalBytes() {
		return totalBytes;
	}
	
	 /**
     * 设置该文件的总大小
     *
     */
    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

	/**
	 * 返回该文件已下载的大小
	 */
	public long getDownBytes() {
		return downBytes;
	}
	
	 /**
     * 设置该文件已下载的大小
     *
     */
    public void setDownBytes(long downBytes) {
        this.downBytes = downBytes;
    }

    /**
     * 返回本地文件大小
     */
    public long getFileBytes() {
        return fileBytes;
    }
	
    /**
     * 设置本地文件大小
     */
    public void setFileBytes(long fileBytes) {
    	this.fileBytes 	= fileBytes;
    }

	public synchronized void processWhenOk() {
		String fileName = fileSave.getAbsolutePath();
		
		// The base name and extension come from the last slash and the last dot. For example,
		// ".../base3.zip" gives fn "base3" and extension "zip".
		int start = fileName.lastIndexOf("/") + 1;
		int end = fileName.lastIndexOf(".");
		
		int endEx = fileName.lastIndexOf(".") + 1;
		
		String fn = fileName.substring(start,end);
		String fileExtName = fileName.substring(endEx,fileName.length());
		String md5str = "";
		boolean bMd5OK = false;
		try {
			if(fn.equalsIgnoreCase("extall")) {
				AutoUpdate.dialog.setOnCancelListener(null);
			}			
			SendDownLoadMsg(AutoUpdateState.CHECKDATA);
			md5str  = MD5Util.getFileMD5String(fileSave);
		} catch (IOException e) {
		}

		if (fileExtName.equals("apk")) {//apk下载好，准备安装
			if (md5str.equalsIgnoreCase(mXmlConfig.md5Apk)) {
				mXmlConfig.ApkTempFile = fileName;
				SendDownLoadMsg(AutoUpdateState.APK_DOWN_OVER);
				task.completedCallBack();
			} else {
				Log.i("Unity","==下载出错==");
				fileSave.delete();
				task.errorText = AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_down_error"));
				task.errorCallBack(AutoUpdateState.DOWNLOAD_FAIL);
			}
		} else if (fileExtName.equals("zip")) {
			// 有更新
			if (fn.equals("baseall")) {
				// The "baseall" and "all" packages must also contain config/version.txt. If it is
				// missing, checkVersionFile has already reported the error, so the method returns.
				bMd5OK = md5str.equalsIgnoreCase(mXmlConfig.md5BaseResAll);
				if(bMd5OK) {
					if(!checkVersionFile(fileSave)){
						return;
					}
				}
			} else if (fn.equals("all")) {
				bMd5OK = md5str.equalsIgnoreCase(mXmlConfig.md5AllRes);
				if(bMd5OK) {
					if(!checkVersionFile(fileSave)){
						return;
					}
				}
			} else if (fn.equalsIgnoreCase("extall")) {
				bMd5OK = md5str.equalsIgnoreCase(mXmlConfig.md5ExtResAll);
			} else if (fn.startsWith("base")) {
				// For example, "base3" looks up the MD5 at index 3. A name after "base" that is
				// not numeric throws NumberFormatException out of this method.
				int curdownload = Integer.parseInt(fn.substring("base".length()));
				bMd5OK = md5str.equalsIgnoreCase(mXmlConfig.GetMd5ResByIndex(curdownload));
			} else {
				int curdownload = Integer.parseInt(fn);
				bMd5OK = md5str.equalsIgnoreCase(mXmlConfig.GetMd5ResByIndex(curdownload));
			}
			if (bMd5OK) {
				// 纪录资源版本
				int svrVer;
				// The target version is the base resource version when running with base
				// resources, and the server resource version otherwise.
				if(AppStateSaved.isWithBaseRes()) {
					svrVer = AutoUpdate.config.baseResVersionUpdated;
				}else {
					svrVer = AutoUpdate.config.svrresver;
				}
				
				// Incremental packages, whose names don't end in "all", advance the current
				// version only while it is below the target. getResAllVersion then overrides it
				// unless it returns -1.
				if(!fn.endsWith("all") && AutoUpdate.config.curresver < svrVer)
				{
					AutoUpdate.config.AddCurVer();
				}
				
				int newV = AutoUpdate.getResAllVersion();
				if(newV != -1){
					AutoUpdate.config.curresver = newV;
				}
				
				Log.i("Unity","==DownLoader_bMd5OK=="+"tasktype"+task.taskType);
				task.completedCallBack();
				
			} else {
				// 校验失败，删除文件并报错
				fileSave.delete();
				// toDelete also moves a loading or finished state to stopped after the failed
				// check.
				toDelete();
				task.errorText = AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_down_error"));
				task.errorCallBack(AutoUpdateState.DOWNLOAD_FAIL);
				if("extall".equals(fn)) {
					SendDownLoadMsg(AutoUpdateState.EXTPACKAGE_CANCEL_LISTENER);
				}
			}
		}
	}
	private  boolean checkVersionFile(File file)
	{
		LogWriteFile.writeLogFile("checkVersionFile file:" + file.getAbsolutePath(), TAG);
		try {
			ZipFile zf = new ZipFile(file);
			LogWriteFile.writeLogFile("checkVersionFile zffile:" + zf.size(), TAG);
			// Returns true only when an entry is named exactly "config/version.txt". A missing
			// entry, an unreadable zip or any other exception reports DOWNLOAD_FAIL to the task
			// and returns false.
			for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String zipentryName = entry.getName();
				if("config/version.txt".equals(zipentryName))
				{
					LogWriteFile.writeLogFile("checkVersionFile zipentryName:true", TAG);
					zf.close();
					return true;
				}
			}
			zf.close();
		} catch (ZipException e) {
			LogWriteFile.writeLogFile("checkVersionFile ZipException: " + e.getMessage(), TAG);
			e.printStackTrace();
		} catch (Exception e) {
			LogWriteFile.writeLogFile("checkVersionFile Exception: " + e.getMessage(), TAG);
			e.printStackTrace();
		}
		
		task.errorText = AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_allzip_no_versiontxt_failed"));
		task.errorCallBack(AutoUpdateState.DOWNLOAD_FAIL);
		
		return false;
	}
	
	public void startNetLister() {
		// The previous receiver is unregistered before a new one is created. The
		// IllegalArgumentException thrown for a receiver that is no longer registered is ignored.
		if (wcr != null) {
			try {
				AutoUpdate.activity.unregisterReceiver(wcr);
			} catch (IllegalArgumentException e) {
			}
		}
		wcr = new WifiChangedReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		AutoUpdate.activity.registerReceiver(wcr, filter);
		
		// The flags are seeded from current Wi-Fi availability, because the receiver only updates
		// them when a broadcast arrives.
		WifiChangedReceiver.isHasWifi = isWifiConnected(AutoUpdate.activity);
		isPermit3G =  !isWifiConnected(AutoUpdate.activity);
	}
	
	public static final boolean ping() {
        Runtime runtime = Runtime.getRuntime();
        try {
            String ip = "www.baidu.com";
            // Sends one echo request with a 2-second deadline. It returns true only when the ping
            // process exits with status 0.
            Process proc = runtime.exec("/system/bin/ping -c 1 -w 2 " + ip);
            int ret = proc.waitFor();
            Log.d("Unity","==ping--status:"+ret);
            if (ret == 0) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            Log.d("Unity","==ping--IOException:"+e.toString());
            return false;
        } catch (InterruptedException e) {
            Log.d("Unity","==ping--InterruptedExceptio:"+e.toString());
            return false;
        }
    }
	
	/**
	 * Returns the availability flag of the Wi-Fi network info. It returns false for a null context
	 * or when no Wi-Fi info exists.
	 */
	public boolean isWifiConnected(Context context) {
	    if (context != null) {
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        if (mWiFiNetworkInfo != null) {
	            return mWiFiNetworkInfo.isAvailable();
	        }
	    }
	    return false;
	}
	
	public static boolean isWifiLevelWeak() {
		boolean isLevelWeak = false;
		WifiManager wifiManager = (WifiManager) AutoUpdate.activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
		// An RSSI below -80 dBm counts as weak. For example, -85 is weak, but -80 is not.
		if(wifiInfo.getRssi() < -80) {
			Log.d("Unity","==wifi weak");
			isLevelWeak = true;
		}else {
			isLevelWeak = false;
		}
		
		return isLevelWeak;
		
	}
}
