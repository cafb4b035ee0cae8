/*
 * Copies the bundled resource archive from the APK assets into the resource directory on external
 * storage, and reports progress to the loading view and to mHandler. start() runs doing() on a new
 * thread. That thread resolves the paths, picks baseall.zip or all.zip, and calls unZip. unZip
 * checks free space first, using caculate to scan the archive and sum entry sizes while the
 * handler polls every 100 ms to show the scan. It then extracts every entry and requires
 * config/version.txt among them. On success the package type and version are saved and
 * completedCallBack runs; failures go to errorCallBack with UNZIPFAIL.
 */
package com.alterio.autoupdate;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alterio.common.inface.SDKManager;
import com.alterio.util.LogWriteFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetsResToSdCardTask extends Task {
    private static String TAG = "AssetsResToSdCardTask";
    /**
     * Static flag raised when copyAssetsResToSdCard begins and lowered only in completedCallBack.
     */
    public static boolean isAssetsUnzip = false;
    private ZipInputStream zipInputStream;
    /**
     * Sum of the compressed sizes of the entries scanned by caculate, capped at zipFileSize; it
     * drives the scan percent shown by the handler.
     */
    private long zipSize = 0;
    /**
     * Sum of the uncompressed entry sizes from caculate, returned as the space the extracted files
     * need.
     */
    private long unSize = 0;
    /**
     * Number of entries scanned so far, shown in the dialog text while the handler polls.
     */
    private long count = 0;
    /**
     * Asset length taken from openFd; it is the denominator of the extraction percent in update().
     */
    private long fileSize;
    /**
     * Compressed bytes of the entries written so far, capped at fileSize; unZip keeps a local of
     * the same name for the uncompressed total.
     */
    private long unzipSize;
    /**
     * Asset length minus 5 MB, used as the denominator of the scan percent.
     */
    private long zipFileSize = 0;

    /**
     * Set by caculate when its scan ends; it stops the handler's polling and enables reporting in
     * update().
     */
    private boolean isOver = false;
    /**
     * Each message refreshes the dialog text and the scan percent, then reposts itself after 100
     * ms until isOver is set. Example: zipSize 45 MB of zipFileSize 90 MB shows 50.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (dialog != null) {
                dialog.setPressText("Reading compressed file: read " + count + "file");
                if (fileSize > 0 && zipSize > 0) {
                    setCurrentProcess((int) ((double) zipSize / zipFileSize * 100.0));
                    ResourceLoader.downTaskCount = 0;
                    mHandler.sendEmptyMessage(AutoUpdateState.PROPORTIONSIZE);
                }
            }

            if (!isOver) {
                handler.sendEmptyMessageDelayed(0, 100);
            }else{
                if (dialog != null) {
                    dialog.setPressText("Being decompressed\u2026\u2026");
                }
            }
        }
    };

    private WelcomeLoadingView dialog;
    public AssetsResToSdCardTask(int taskId, WelcomeLoadingView dialog) {
        super(taskId);
        // Type 2, distinct from the 1 set by DownloadTask.
        taskType = 2;
        this.dialog = dialog;
    }

    @Override
    public void start()
    {
        super.start();

        // Raised before the worker starts; cleared by completedCallBack or by any failure path in
        // copyAssetsResToSdCard.
        AutoUpdate.isAllZipUnzipping = true;
        SDKManager.event("ajyks", "Assets解压开始");

        // Extraction runs on its own thread, so start() returns at once.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                doing();
            }
        });
        thread.start();
    }

    @Override
    public void doing() {
        copyAssetsResToSdCard();
    }

    @Override
    public void update() {
        // No percent is sent until caculate has set isOver, so nothing is reported during
        // extraction when the cached size was used and the scan skipped. Example: unzipSize 40 MB
        // of fileSize 100 MB gives 40.
        if (isOver && fileSize > 0) {
            setCurrentProcess((int)((double) unzipSize / fileSize * 100.0));
            mHandler.sendEmptyMessage(AutoUpdateState.PROPORTIONSIZE);
        }
    }

    public void copyAssetsResToSdCard() {
        isAssetsUnzip = true;
        // Indexes 1 and 2 assume dirbase begins with a slash. Example: "/x/y/" splits to "", "x",
        // "y", so DATA_PATH is the SD path plus "/x/" and MKDIR is "y".
        AutoUpdate._iMkDirs = AutoUpdate.config.dirbase.split("/");
        AutoUpdate.DATA_PATH = AutoUpdate.getSDPath() + "/" +AutoUpdate._iMkDirs[1] + "/";
        AutoUpdate.MKDIR = AutoUpdate._iMkDirs[2];

        //解压有two包和one包
        boolean isLarge;
        String zipFileString = AutoUpdate.MKDIR + File.separator;
        // baseall.zip is used when the XMLConfig.ASSETSALLRES_BASE asset opens; otherwise all.zip
        // is used and the package is recorded as LARGE.
        if (isBaseAllExists(AutoUpdate.activity)) {
            zipFileString += "baseall.zip";
            isLarge = false;
        } else {
            zipFileString += "all.zip";
            isLarge = true;
        }

        String outPathString = AutoUpdate.DATA_PATH + XMLConfig.DIR2 + File.separator;

        AutoUpdate.Version_Path = AutoUpdate.getSDPath() + AutoUpdate.config.dirbase + "config" + File.separator;
        AutoUpdate.fromVersionDir = "version8.txt";

        // Tells mHandler that extraction is starting, before any disk work.
        mHandler.sendEmptyMessage(AutoUpdateState.INITRESTOSDCARD);
        try {
            // unZip returns false, after reporting its own error, when free space is too low or the
            // zip has no version.txt.
            if (unZip(AutoUpdate.activity, zipFileString, outPathString)) {//压缩包存在且解压成功
                Log.i("Unity", "==解压完成==");
                AppStateSaved.reset();
                AutoUpdate.save_isFirst();

                //解压完成之后，获取版本号信息
                int versionCode = AutoUpdate.getResAllVersion();

                if(isLarge)
                {
                    AppStateSaved.put("RES_PACKAGE_TYPE", "LARGE");
                }
                else
                {
                    AppStateSaved.put("RES_PACKAGE_TYPE", "BASE");
                }

                // -1 means no version was read, and the stored version is then left unchanged.
                if (versionCode != -1) {
                    //本地记录zip资源包的版本号
                    AutoUpdate.config.curresver = versionCode;
                    AutoUpdate.SaveLocalVer();
                }

                AppStateSaved.refresh();

                // Forces the last report to 100 percent before completion is signalled.
                unzipSize = fileSize;
                update();
                completedCallBack();
            } else {
                AutoUpdate.isAllZipUnzipping = false;
                SDKManager.event("ajysb", "Assets解压失败");
            }

        } catch (FileNotFoundException e){
            Log.e("AutoUpdate","==AssetsResToSdCardTask异常=="+e.getMessage());
            AutoUpdate.isAllZipUnzipping = false;
            SDKManager.event("ajysb", "Assets解压失败");
            errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_zip_notfound_failed"));
            errorCallBack(AutoUpdateState.UNZIPFAIL);
        } catch (Exception e) {
            Log.e("AutoUpdate","==AssetsResToSdCardTask异常=="+e.getMessage());
            AutoUpdate.isAllZipUnzipping = false;
            SDKManager.event("ajysb", "Assets解压失败");
            errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_extract_failed"));
            errorCallBack(AutoUpdateState.UNZIPFAIL);
        }
    }

    /**
     * Returns true only when space suffices, every entry was written and config/version.txt was
     * among them. A space shortage or a missing version file sends its own error and returns
     * false. I/O errors are thrown to the caller.
     */
    public boolean unZip(Context context, String assetName, String outputDirectory) throws IOException
    {
        //创建解压目标目录
        File file = new File(outputDirectory);
        boolean bOut = false;
        //如果目标目录不存在，则创建
        SafeMkdirs(file);

        long total = 0;
        //打开压缩文件
        AssetManager am = context.getAssets();
        AssetFileDescriptor ff = am.openFd(assetName);
        total = ff.getLength();
        ff.close();
        fileSize = total;
        // Example: a 100 MB asset gives a zipFileSize of 95 MB.
        zipFileSize = fileSize-(1024 * 1024*5);
        Log.i("Unity","==压缩包大小："+total+"||/assets/"+assetName);
        InputStream inputStream = null;
        // When isStorageEnough is true the archive is rescanned and the uncompressed size is
        // cached; after a shortage it is false, so the cached size is reused without rescanning.
        boolean isStorageEnough = PreferencesUtil.getBoolean("isStorageEnough");
        long unzipSize = PreferencesUtil.getLong("unzipSize");
        Log.i("Unity","==unzipSize："+unzipSize);
        if(isStorageEnough){
            unzipSize = caculate(context, assetName);
            PreferencesUtil.saveLong("unzipSize",unzipSize);
        }
        // 50 MB of headroom plus the uncompressed total. Example: 200 MB uncompressed needs 250
        // MB, and the error text shows 250.
        long needMemorySize = 1024 * 1024*50 + unzipSize;
        Log.i("Unity","==计算压缩包大小：needMemorySize"+needMemorySize+"||AvailableMemorySize:"+AutoUpdate.getCurrentAvailableMemorySize());
        LogWriteFile.writeLogFile("AssetsResToSdCardTask unZip needMemorySize: "+needMemorySize+" and available size:"+AutoUpdate.getCurrentAvailableMemorySize(),TAG);
        if(needMemorySize > AutoUpdate.getCurrentAvailableMemorySize())
        {
            Log.i("Unity","==手机空间不够==");
            // Stored false so the next attempt reuses the cached size instead of scanning again.
            PreferencesUtil.saveBoolean("isStorageEnough", false);

            errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_extract_sd_failed"), needMemorySize / 1024 / 1024);
            SDKManager.event("ajysbkjbz", "Assets解压失败空间不足");
            errorCallBack(AutoUpdateState.UNZIPFAIL);
        }
        else
        {
            PreferencesUtil.saveBoolean("isStorageEnough", true);
            Log.i("Unity","==手机空间足够=="+assetName);
            inputStream = am.open(assetName);
            if (inputStream == null)
            {
                Log.i("Unity", "==inputStream is null==");
            }
            zipInputStream = new ZipInputStream(inputStream);

            //循环对压缩包里的每一个文件进行解压
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            byte[] buffer = new byte[1024 * 100];
            long znsize = 0;

            boolean hasVersionTxt = false;
            while (zipEntry != null)
            {
                //构建解压后的目标文件路径
                File targetFile = new File(outputDirectory + File.separator
                        + zipEntry.getName());

                // Only this exact entry path counts as the version file.
                if ("config/version.txt".equals(zipEntry.getName()))
                {
                    hasVersionTxt = true;
                    LogWriteFile.writeLogFile("AssetsResToSdCardTask unZip has version txt:"+zipEntry.getName(),TAG);
                }

                //文件
                if (!zipEntry.isDirectory())
                {
                    // Parent directories are made first, so the file can be created even when the
                    // archive lists no directory entry for it.
                    SafeMkdirs(targetFile.getParentFile());
                    targetFile.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
                    int len = 0;
                    // read returns -1 at the end of the current entry, which ends this copy loop.
                    while ((len = zipInputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                    // Progress is counted in compressed bytes so it compares with the asset
                    // length; the cap keeps the percent at or below 100.
                    znsize += zipEntry.getCompressedSize();
                    this.unzipSize = znsize;
                    if(this.unzipSize >=this.fileSize){
                        this.unzipSize = this.fileSize;
                    }

                    this.update();
                    fileOutputStream.close();
                }
                //文件夹
                else
                {
                    SafeMkdirs(targetFile);
                }

                zipEntry = zipInputStream.getNextEntry();
            }
            zipInputStream.close();
            inputStream.close();
            // Every file has been written by this point, but the result is still a failure without
            // the version file.
            if (!hasVersionTxt){
                Log.e("AutoUpdate","----资源文件中未检测到version.txt版本文件----");
                errorText = AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_allzip_no_versiontxt_failed"));
                errorCallBack(AutoUpdateState.UNZIPFAIL);
            }
            bOut = hasVersionTxt;
        }
        return bOut;
    }

    /**
     * Walks the entries without reading their data, adding up compressed and uncompressed sizes
     * and counting entries. If an IOException occurs, the scan stops and whatever was summed so
     * far is returned. Message 1 starts the handler's polling loop, and isOver stops it at the
     * end.
     */
    private long caculate(Context context, String sourePath) {
        Log.i("Unity", "==caculate==");
        handler.sendEmptyMessage(1);
        InputStream is;
        try {
            is = context.getAssets().open(sourePath);
            zipInputStream = new ZipInputStream(is);
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null) {
                zipSize += zipEntry.getCompressedSize();
                unSize += zipEntry.getSize();
                count ++;
                zipEntry = zipInputStream.getNextEntry();
            }
            zipInputStream.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Unity", "==caculate.e==" + e.toString());
        }
        // Keeps the scan percent at or below 100 in the handler.
        if (zipSize >= zipFileSize) {
            zipSize = zipFileSize;
        }
        Log.i("Unity", "==caculate=zipSize=" + zipSize+"||unsize:"+unSize+"||fileCount:"+zipFileSize);
        isOver = true;
        Log.i("Unity", "==over文件个数："+zipFileSize);
        return unSize;
    }

    /**
     * The asset counts as present when it opens; any IOException means absent.
     */
    public  boolean isBaseAllExists(Context ctxDealFile) {
        boolean isExists = false;
        try {
            AssetManager am = ctxDealFile.getAssets();
            InputStream is = am.open(XMLConfig.ASSETSALLRES_BASE);
            is.close();
            isExists = true;
        }catch (IOException e){}

        return isExists;
    }

    @Override
    public void completedCallBack() {
        super.completedCallBack();
        Log.d("Unity", "=====Assets解压完成=======");
        // Clears both busy flags only after the base class has handled completion.
        AutoUpdate.isAllZipUnzipping = false;
        SDKManager.event("ajywc", "Assets解压完成");
        isAssetsUnzip = false;
    }

    @Override
    public void retry() {
        super.retry();
        // Resets the extraction progress and the scan totals before the task restarts from scratch.
        fileSize = 0;
        unzipSize = 0;
        zipSize = 0;
        unSize = 0;
        count = 0;
        isOver = false;
        // start() launches a fresh worker thread; zipFileSize is not reset here because unZip
        // recomputes it.
        setCurrentProcess(0);
        start();
    }


    /**
     * Creates the directory, with any missing parents, when the path does not exist yet.
     */
    static void SafeMkdirs(File file)
    {
        if(!file.exists())
            file.mkdirs();
    }
}
