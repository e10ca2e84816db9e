package com.dorrevik.request;

import android.net.Uri;
import android.os.AsyncTask;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台请求 Uri, 将返回的 JSON 解析为 ResTO, 并在主线程回调; 网络或解析失败时回调 onFailure.
 */
public class UriRequestTask extends AsyncTask<Void, Void, Object> {

	private final Uri uri;
	private final DataCallback callback;

	public UriRequestTask(Uri uri, DataCallback callback) {
		this.uri = uri;
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			return new ResTO(new JSONObject(body.toString("UTF-8")));
		} catch (Exception e) {
			return e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result instanceof Throwable) {
			callback.onFailure((Throwable) result);
		} else {
			callback.onSuccess(result);
		}
	}
}
