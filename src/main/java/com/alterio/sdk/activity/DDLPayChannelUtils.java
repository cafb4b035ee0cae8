/*
 * Fetches the list of payment channels from a server URL and returns the names of the enabled
 * ones. getChannel is the non-blocking entry point: it runs getPayChannels on a new thread and
 * hands the result back through a list filled on the main thread. getPayChannels first makes an
 * HTTP request to the URL, then parses the same URL string with ParseXML into numbered properties,
 * and builds one PayChannelInfo per index. Failures anywhere produce a null or empty result rather
 * than an exception.
 */
package com.alterio.sdk.activity;

import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import com.alterio.sdk.activity.beens.PayChannelInfo;
import com.alterio.sdk.util.ParseXML;
import com.alterio.sdk.util.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 从服务器获取用户充值方式类
 *
 */
public class DDLPayChannelUtils {
    /**
     * Per-channel keys have the channel index appended, for example paymentchannelname0 and
     * paymentchannelenable0.
     */
    private static final String PAYMENTCHANNELS = "paymentchannels";
    private static final String PAYMENTCHANNELID = "paymentchannelid";
    private static final String PAYMENTCHANNELNAME = "paymentchannelname";
    private static final String PAYMENTCHANNELENABLE = "paymentchannelenable";
    
    /**
     * Returns at once. The names of enabled channels only are fetched on a background thread and
     * added to the list on the main thread, where it is read, so it may still be empty when first
     * read. Any error leaves it empty.
     */
    public static ArrayList<String> getChannel(final String channelUrl){
        
        Utils.logD("getChannel channelUrl:" + channelUrl);
        // The caller keeps this list. Only the posted main-thread task fills it, while the worker
        // collects into names, so the returned list is written on the main thread alone.
        final ArrayList<String> channelString= new ArrayList<String>();
        final ArrayList<String> names = new ArrayList<String>();
        Thread thread =  new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    if(channelUrl != null && channelUrl != "" && channelUrl.length() > 0){
                        
                        List<PayChannelInfo> channel = getPayChannels(channelUrl);
                        
                        // A null or empty result posts nothing, so the caller's list stays empty.
                        if( channel != null && channel.size() >0){
                            for(int i = 0;i < channel.size();i++){
                                PayChannelInfo mChannelItem = channel.get(i);
                                if(mChannelItem.isPayChannelEnable()){
                                    names.add(channel.get(i).getPayChannelName());
                                }
                            }
                            // The addAll runs only after the worker has finished the whole loop.
                            // Code on the main thread sees the names only after this posted task
                            // has run.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    channelString.addAll(names);
                                }
                            });
                            
                        }
                    }else {
                        Utils.logE("channelUrl is null");
                    }
                
                }catch (Exception e){
                    // Errors are logged and swallowed, and the returned list stays empty.
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        return channelString;
    }
    private static List<PayChannelInfo> getPayChannels(final String channelUrlStr) {
        // isNetworkUrl accepts only http and https URLs; anything else returns null.
        if (!URLUtil.isNetworkUrl(channelUrlStr)) {
            return null;
        } else {
            try {
                URL url = new URL(channelUrlStr);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                // No compression, no cache, a 10-second connect timeout and a 30-second read
                // timeout.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.setUseCaches(false);
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(30 * 1000);
                conn.connect();
                // The response body is closed unread; the channel data comes from ParseXML, which
                // is given the URL string itself.
                InputStream is = conn.getInputStream();
                if (is == null) {
                    return null;
                }
                is.close();
                conn.disconnect();
                ParseXML parseXML = new ParseXML();
                try {
                    // A parse failure yields null, not an empty list.
                    parseXML.parse(channelUrlStr);
                } catch (Exception e) {
                    return null;
                }
                Properties pro = parseXML.getProps();
                List<PayChannelInfo> mlist = null;
                int count = 0;
                // A missing count gives 0 and an empty list. A non-numeric count throws
                // NumberFormatException, which the outer catch turns into null.
                if (pro.getProperty(PAYMENTCHANNELS) != null) {
                    count = Integer.parseInt(pro.getProperty(PAYMENTCHANNELS));
                }
                mlist = new ArrayList<PayChannelInfo>();
                for (int i = 0; i < count; i++) {
                    PayChannelInfo mChannelInfo = new PayChannelInfo();
                    // Missing per-index keys leave that field at the PayChannelInfo default, but
                    // the entry is still added.
                    if (pro.getProperty(PAYMENTCHANNELID + i) != null) {
                        String id = pro.getProperty(PAYMENTCHANNELID + i);
                        
                        mChannelInfo.setPayChannelId(id);
                    }
                    if (pro.getProperty(PAYMENTCHANNELNAME + i) != null) {
                        String name = pro.getProperty(PAYMENTCHANNELNAME + i);
                        
                        mChannelInfo.setPayChannelName(name);
                    }
                    if (pro.getProperty(PAYMENTCHANNELENABLE + i) != null) {
                        // Enabled only when the value is exactly 1: "1" gives true and "2" gives
                        // false, while "yes" throws and the whole list becomes null.
                        int available = Integer.parseInt(pro
                                .getProperty(PAYMENTCHANNELENABLE + i));
                        mChannelInfo.setPayChannelEnable(available==1);
                    }
                    mlist.add(mChannelInfo);
                }
                Utils.logE("pay channel counts:  " + mlist.size());
                return mlist;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    
}
