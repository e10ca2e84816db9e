/*
 * Fetches a URI with an HTTP GET on AsyncTask's background thread and hands the outcome to a
 * DataCallback on the main thread. On success that outcome is a ResTO built from the JSON body,
 * otherwise the Throwable caught along the way. doInBackground returns either kind as a plain
 * Object, and onPostExecute tells them apart with instanceof.
 */
package com.dorrevik.request;

import android.net.Uri;
import android.os.AsyncTask;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.IOException;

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
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// The connect and read time-outs are 10000 ms each.
		httpClient.getParams().setParameter("http.connection.timeout", 10000);
		httpClient.getParams().setParameter("http.socket.timeout", 10000);
		try {
			HttpResponse response = httpClient.execute(new HttpGet(uri.toString()));
			// Any status other than 200 becomes an IOException, so it reaches onFailure through
			// the same catch as network and JSON errors.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
			}
			return new ResTO(new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8")));
		} catch (Exception e) {
			// Returned rather than thrown, so that onPostExecute can pass it on.
			return e;
		} finally {
			httpClient.getConnectionManager().shutdown();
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
