package jp.jalrito.memories.apkupdate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.jalrito.memories.DebugLog;

/**
 * Asks the update server for the newest version of this app in the background and, when that
 * version is newer than the installed one, hands its answer (versionCode, versionName, url,
 * description) to the VersionHandler.
 */
public class VersionTask extends AsyncTask<Void, Void, JSONObject> {
	private static final String UPDATE_URL = "http://update.example:4002/version";
	
	private String mUrl;
	private Activity mActivity;
	private VersionHandler mHandler;
	
	public VersionTask( String _url, Activity _activity, VersionHandler _handler ){
		mUrl = _url;
		mActivity = _activity;
		mHandler = _handler;
	}
	
	/**
	 * The update server's URL for this app and channel, with the installed versionCode and whether
	 * the update is prompted.
	 */
	public static String getVersionInstall( Context _context, String _appid, String _channelId, boolean _isPrompt ){
		return UPDATE_URL + "?appid=" + Uri.encode( _appid ) + "&channel=" + Uri.encode( _channelId )
				+ "&versioncode=" + getVersionCode( _context ) + "&prompt=" + ( _isPrompt ? 1 : 0 );
	}
	
	private static int getVersionCode( Context _context ){
		try {
			return _context.getPackageManager().getPackageInfo( _context.getPackageName(), 0 ).versionCode;
		} catch( PackageManager.NameNotFoundException e ){
			return 0;
		}
	}
	
	@Override
	protected JSONObject doInBackground( Void... params ){
		HttpURLConnection conn = null;
		try {
			conn = ( HttpURLConnection ) new URL( mUrl ).openConnection();
			conn.setConnectTimeout( 10000 );
			conn.setReadTimeout( 10000 );
			if( conn.getResponseCode() != 200 ){
				DebugLog.d( "VersionTask", "status " + conn.getResponseCode() );
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while( ( read = in.read( buffer ) ) != -1 ){
				body.write( buffer, 0, read );
			}
			in.close();
			return new JSONObject( body.toString( "UTF-8" ) );
		} catch( Exception e ){
			DebugLog.d( "VersionTask", "check failed: " + e );
			return null;
		} finally {
			if( conn != null ){
				conn.disconnect();
			}
		}
	}
	
	@Override
	protected void onPostExecute( JSONObject _answer ){
		if( _answer != null && _answer.optInt( "versionCode" ) > getVersionCode( mActivity ) ){
			mHandler.sendMessage( mHandler.obtainMessage( 0, _answer ) );
		}
	}
}
