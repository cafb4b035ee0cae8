/*
 * Sends one form POST on an AsyncTask and returns the reply body as a UTF-8 string. The caller
 * sets uri and postData before execute; postData is written as it is, so it must already be
 * url-encoded. Any exception is logged and gives null.
 */
package com.alterio.sdk.activity.gpPayUtil;

import android.os.AsyncTask;

import com.alterio.sdk.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the form data to the uri in the background. execute().get() gives the reply body, also
 * for an error status, or null when the request fails.
 */
public class PostAsync extends AsyncTask<Void, Void, String>
{
	private String uri;
	private String postData;

	public void setUri(String uri)
	{
		this.uri = uri;
	}

	public void setPostData(String postData)
	{
		this.postData = postData;
	}

	@Override
	protected String doInBackground(Void... params)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(postData.getBytes("UTF-8"));
			out.close();
			// For a status of 400 or higher the error stream is read, so an error body is still
			// returned; if getErrorStream gives null, the loop's check turns that into an empty
			// reply.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;)
			{
				body.write(buffer, 0, n);
			}
			conn.disconnect();
			Utils.logD("PostAsync " + uri + " reply:" + body);
			return body.toString("UTF-8");
		} catch (Exception e)
		{
			Utils.logE("PostAsync " + uri + " failed:" + e.getMessage());
			return null;
		}
	}
}
