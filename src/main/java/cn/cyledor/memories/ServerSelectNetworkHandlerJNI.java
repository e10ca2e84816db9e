/*
 * Fetches a server list over HTTP on a background thread and hands the result to native code
 * through sendServerListResult. Each call to sendServerListRequest first aborts any running
 * request and cancels the old timer. It then arms a 10-second timer that aborts the request and
 * reports a timeout, and starts a worker that parses a JSON array into strings joined with SPLIT.
 * The static fields are shared by the caller, the timer and the worker, so a newer call or the
 * timeout can abort an older worker.
 */
package cn.cyledor.memories;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Java调用C++堆栈
 * 
 *
 */
public class ServerSelectNetworkHandlerJNI
{
    /**
     * Error codes passed to sendServerListResult alongside 0 for success: 1 when the timer fires,
     * 2 when the worker throws, 3 when the status is not 200.
     */
    private static final int ERROR_CODE_TIMEOUT		= 1;
    private static final int ERROR_CODE_EXCEPTION	= 2;
    private static final int ERROR_CODE_DATA_ERROR	= 3;
    /**
     * 将服务器列表、字符串中的多个字段分割使用的
     */
    private static final String SPLIT = "||"; 
    /**
     * 消息-1-C++堆栈的方法
     * @param errorCode 错误码，0成功，其它失败
     * @param info 错误描述
     * @param serverInfoArray 结果数据，数组中的每一个元素是一个以 SPLIT 分隔字段的字符串，代表一个服务器信息
     */
    public static native void sendServerListResult(int errorCode, String info, String[] serverInfoArray);
    /**
     * Identifies the worker whose exception may be reported; a newer request or the timeout sets
     * it to null, and volatile lets the worker's check in its catch see that write.
     */
    private static volatile Thread threadNetwork = null;
    private static Timer timer = null;
    private static HttpClient httpClient = null;
    /**
     * Shared so the timer and a newer request can abort the in-flight GET; each worker overwrites
     * both when it starts.
     */
    private static HttpGet httpGet = null;
    /**
     *
     * @param urlStr 服务器列表的 url
     */
    public static void sendServerListRequest(final String urlStr)
    {
    	Log.d(ServerSelectNetworkHandlerJNI.class.getSimpleName(), "sendServerListRequest() urlStr="+urlStr);
    	
    	try
    	{
	    	// A new request first aborts the previous one and cancels its timer; the aborted thread is
	    	// no longer threadNetwork and reports nothing, so only the latest request goes on to report.
	    	if (threadNetwork != null && threadNetwork.isAlive())
	    	{
	    		threadNetwork = null;
	    		if (httpGet != null) httpGet.abort();
	    	}
	    	if (timer != null)
	    	{
	    		timer.cancel();
	    	}
    	}
    	catch (Exception e)
		{
			e.printStackTrace();
		}
    	TimerTask timerTask = new TimerTask()
		{
			@Override
			public void run() 
			{
				try
				{
					// The aborted thread is no longer threadNetwork, so only the time-out reports.
					threadNetwork = null;
					if (httpGet != null) httpGet.abort();
					if (httpClient != null)
					{ 
						httpClient.getConnectionManager().closeExpiredConnections(); 
						httpClient.getConnectionManager().shutdown(); 
					}	
				}
				catch (Exception e) 
		    	{
					e.printStackTrace();
				}
				timer.cancel();
				sendServerListResult(ERROR_CODE_TIMEOUT, "网络请求超时", null);
			}
		};
    	timer = new Timer(true);
    	// 1000*10 ms is 10 seconds; the true flag makes it a daemon timer, so it does not keep the
    	// process alive.
    	timer.schedule(timerTask, 1000*10);
    	
		// 请求网络在子线程中执行
		threadNetwork = new Thread(new Runnable() {
			
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				// Assigned inside the worker, so just after start() httpGet can still hold the
				// previous request or null, which is why every abort call is null-checked.
				httpGet = new HttpGet(urlStr);
				httpClient = new DefaultHttpClient();
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity httpEntity = httpResponse.getEntity();
						InputStream is = httpEntity.getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						String readLine = "";
						String response = "";
						while ((readLine = br.readLine()) != null) {
							response = response + readLine;
						}
						is.close();
						br.close();
						//解析服务器列表数据
						JSONArray array = new JSONArray(response);
						// Each JSON object becomes one string, e.g.
						// ip||port||nameZN||protocalType||server_id||desc||descColor; a missing
						// key throws and lands in the catch as code 2.
						String serverInfoArray [] = new String [array.length()];
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							String ip = jsonObject.getString("ip");
							String port = jsonObject.getString("port");
							String nameZN = jsonObject.getString("nameZN");
							String protocalType = jsonObject.getString("protocalType");
							int serverId = jsonObject.getInt("server_id");
							String desc = jsonObject.getString("desc");
							String descColor = jsonObject.getString("descColor");
							
							String retData = ip+SPLIT+port+SPLIT+nameZN+SPLIT+protocalType+SPLIT+
									serverId+SPLIT+desc+SPLIT+descColor;
							serverInfoArray[i] = retData;
						}
						// Cancelling before reporting stops the timer from sending a second,
						// timeout result for the same request.
						if (timer != null) timer.cancel();
						sendServerListResult(0, "成功", serverInfoArray );
					} else {	
						if (timer != null) timer.cancel();
						sendServerListResult(ERROR_CODE_DATA_ERROR, "访问服务器列表地址失败", null);
					}
				} catch (Exception e) { 
					e.printStackTrace(); 
					// An aborted worker's execute throws; returning here leaves the timeout or the
					// newer request as the only one to report.
					if (threadNetwork != Thread.currentThread()) return;
					if (timer != null) timer.cancel();
					sendServerListResult(ERROR_CODE_EXCEPTION, e.getLocalizedMessage(), null);
				}
				// Skipped only when the aborted-worker check above returns early.
				Log.d(ServerSelectNetworkHandlerJNI.class.getSimpleName(), 
						"服务器列表请求共耗时："+(System.currentTimeMillis()-start)+
						" ms");
			}
		});
		threadNetwork.start();
    }
}
