package com.alterio.sdk.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Strings
{
    public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s)
    {
        return !isEmpty(s);
    }

    /**
     * The device's ANDROID_ID; where there is none, an id made once and kept in the SDK's
     * preferences, so the same device always gives the same id.
     */
    public static String getDeviceId(Context context)
    {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (isEmpty(id))
        {
            id = SharedPreferencesUtil.getValue(context, "device_id", null);
            if (isEmpty(id))
            {
                id = UUID.randomUUID().toString();
                SharedPreferencesUtil.saveValue(context, "device_id", id);
            }
        }
        return id;
    }

    /**
     * POSTs the values as a form and returns the reply as JSON, or null on any failure. Blocks:
     * call it off the main thread.
     */
    public static JSONObject jsonWithContentsOfURL(String url, Map<String, String> params)
    {
        try
        {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet())
            {
                if (form.length() > 0)
                    form.append('&');
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            return post(url, "application/x-www-form-urlencoded", form.toString());
        } catch (Exception e)
        {
            Utils.logE("jsonWithContentsOfURL " + Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * POSTs the JSON object as the body and returns the reply as JSON, or null on any failure.
     */
    public static JSONObject jsonWithContentsOfURL(String url, JSONObject params)
    {
        try
        {
            return post(url, "application/json; charset=utf-8", params.toString());
        } catch (Exception e)
        {
            Utils.logE("jsonWithContentsOfURL " + Log.getStackTraceString(e));
            return null;
        }
    }

    private static JSONObject post(String url, String contentType, String body) throws Exception
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(30 * 1000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;)
        {
            reply.write(buffer, 0, n);
        }
        in.close();
        return new JSONObject(reply.toString("UTF-8"));
    }
}
