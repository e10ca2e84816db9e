/*
 * Handles each download intent on the IntentService worker thread. It reads url, sendID, timeout,
 * an optional output path and a header string from the extras, then opens HTTP or HTTPS, using
 * m_MySSLContext's socket factory when it is set. The body is streamed to a file in 4096-byte
 * chunks, with a progress broadcast after each chunk. An IOException is reported to native
 * FileReciveError as TimeOut, and any other exception as Failed.
 */
package jp.jalrito.memories.network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import jp.jalrito.memories.DebugLog;
import jp.jalrito.memories.MainActivity;

public class DownloadService extends IntentService {

	final static String TAG="Download1";
	static SSLContext m_MySSLContext=null;
	/**
	 * Static and reset to false at the start of each intent, then checked once per chunk, so
	 * setting it aborts the download in progress.
	 */
	static boolean m_CompErrorFlag=false;
	
	public DownloadService() {
		super("DownloadService");
	}

	protected void onHandleIntent(Intent intent) {

		String outputPath = null;
		
		Bundle bundle = intent.getExtras();
		// With no extras it returns without any broadcast or error callback.
		if(null==bundle)
		{
			DebugLog.d(TAG, "bundle == null");
			return;
		}
		String urlPath = bundle.getString("url");
		// getInt gives 0 when sendID is absent.
		int _sendID=bundle.getInt("sendID");

		m_CompErrorFlag=false;
		
		try {
	
			outputPath = bundle.getString("OutputPath");
			int ConnectTime=bundle.getInt("timeOut");
			String Header=bundle.getString("requestHeader");
			
			// インターネット
		    DebugLog.d(TAG, urlPath);
		    URL url = new URL(urlPath);
			String localFileFullPath = MainActivity.LocalData_Path+ MainActivity.TMP_PATH + "/" + getFilenameFromURL(urlPath);
			if(null!=outputPath)
				localFileFullPath = outputPath;
			DebugLog.d(TAG, localFileFullPath);
			HttpURLConnection conn;
			
			if (urlPath.startsWith("https://")) {	//SSL（https）
				HttpsURLConnection scon = (HttpsURLConnection) url.openConnection();
				if (m_MySSLContext != null) {
					scon.setSSLSocketFactory(m_MySSLContext.getSocketFactory());
				}
				conn = scon;
			} else {
			    conn =(HttpURLConnection)url.openConnection();
			}
			if(null!=Header && Header.length()>0)
			{
				String Request[]=Header.split("#,#");
				if(Request!=null)
				{
					int i=0;
					while(i+1< Request.length)
					{
						DebugLog.d(TAG, "RequestHeader:"+Request[i]+":"+Request[i+1]);
						conn.setRequestProperty(Request[i], Request[i+1]);
						i+=2;
					}
				}
			}
			
			// Milliseconds; a missing timeOut extra reads as 0, which HttpURLConnection treats as
			// no timeout.
			conn.setConnectTimeout(ConnectTime);
			
			conn.connect();
			
			// -1 when the server sends no Content-Length, which drives the percent -1 path in
			// sendProgressBroadcast.
			int lengthOfFile = conn.getContentLength();

			DataInputStream dis = new DataInputStream(conn.getInputStream()); 
			FileOutputStream fos = new FileOutputStream(localFileFullPath);
				
			int read = -1;
			byte[] buf = new byte[4096];
			int totalByte = 0;
		
			while(true)
			{
				read=dis.read(buf);
				if (read == -1)
				{
					break;
				}
				if(true==m_CompErrorFlag)
				{
					dis.close();
					fos.close();
				}
				// Throws when the flag is set, so the download ends through the Failed branch.
				ErrorFlagChacke();
				
				fos.write(buf, 0, read);
				totalByte += read;

				sendProgressBroadcast(lengthOfFile, totalByte,localFileFullPath,_sendID,read);
			}

			// Forces the bytes to disk before closing and before the final broadcast, so a
			// receiver sees the whole file.
			fos.getFD().sync();
			dis.close();
			fos.close();
			// With an unknown length, loop broadcasts carried percent -1, and an empty file sent none.
			// Passing totalByte as the size here yields 100 percent, or completion for an empty file.
			if(lengthOfFile <= 0)
				sendProgressBroadcast(totalByte, totalByte,localFileFullPath,_sendID,0);
			
			DebugLog.d(TAG, "FileDownLoadEnd:" + localFileFullPath);

		} 
		catch (IOException e) 
		{
			DebugLog.d(TAG, "IOException");
			// The enum ordinal is what native code receives, so reordering Network_ErrorType
			// changes the codes.
			FileReciveError(_sendID,HTTPConnectActivity.Network_ErrorType.TimeOut.ordinal());
			e.printStackTrace();
		}
		catch (Exception e)
		{
			FileReciveError(_sendID,HTTPConnectActivity.Network_ErrorType.Failed.ordinal());
			e.printStackTrace();
		}
	}
	
	/**
	 * The plain Exception skips the IOException catch and is reported as Failed.
	 */
	protected void ErrorFlagChacke() throws Exception
	{
		if(true==m_CompErrorFlag)
		{
			throw new Exception("Zero Download Time Out");
		}
	}
	
	protected void sendProgressBroadcast(int fileLength, int totalByte,String _filename,int _sendID,int _NowRead) {
		Intent intent = new Intent();
	    int percent = 0;  
	    if(fileLength > 0) {  
	        // 2048 of 4096 bytes gives 50; long, so files past 21 MB don't overflow. An empty file
	        // keeps -1, as there is nothing to divide by.
	        percent = (int) ((long) totalByte * 100 / fileLength);  
	    } else {  
	    	percent = -1;  
	    }  
	    intent.putExtra("completePercent", percent);
	    intent.putExtra("totalByte", totalByte);
	    intent.putExtra("fileSize", fileLength);
	    intent.putExtra("filename", _filename);
	    intent.putExtra("sendID",_sendID);
	    intent.putExtra("read",_NowRead);
	    intent.setAction("DOWNLOAD_PROGRESS_ACTION");  
	    // Restricting delivery to this package keeps progress broadcasts inside the app.
	    intent.setPackage(getPackageName());
	    getBaseContext().sendBroadcast(intent);
	}

	protected String getFilenameFromURL(String url) {
		// The "?" is escaped because split takes a regular expression.
		String[] p = url.split("\\?");
		String[] q;
		if(p != null) {
			q = p[0].split("/");
		} else {
			q = url.split("/");
		}
		return q[q.length - 1];
	}

	private native void FileReciveError(int _ID,int _ErrorType);
	
}
