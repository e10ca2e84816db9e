package jp.jalrito.memories.network;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts DownloadService for the engine; the static entry point does nothing before onCreate has
 * set m_Instance.
 */
public class HTTPConnectActivity extends Activity {
	/**
	 * Sent to the engine by ordinal.
	 */
	public enum Network_ErrorType {
		TimeOut,
		Failed,
	}
	
	static HTTPConnectActivity m_Instance = null;
	
	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		m_Instance = this;
	}
	
	/**
	 * Downloads _url to _OutputPath (null: the tmp folder under the URL's file name). _timeOut is
	 * the connect time-out in ms, and _requestHeader holds names and values joined by "#,#".
	 */
	public static void FileRecive( String _url, int _sendID, String _OutputPath, int _timeOut, String _requestHeader ){
		if( m_Instance == null ){ return; }
		Intent intent = new Intent( m_Instance, DownloadService.class );
		intent.putExtra( "url", _url );
		intent.putExtra( "sendID", _sendID );
		intent.putExtra( "OutputPath", _OutputPath );
		intent.putExtra( "timeOut", _timeOut );
		intent.putExtra( "requestHeader", _requestHeader );
		m_Instance.startService( intent );
	}
}
