package jp.jalrito.memories.apkupdate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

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
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter( "http.connection.timeout", 10000 );
		httpClient.getParams().setParameter( "http.socket.timeout", 10000 );
		try {
			HttpResponse response = httpClient.execute( new HttpGet( mUrl ) );
			if( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ){
				DebugLog.d( "VersionTask", "status " + response.getStatusLine().getStatusCode() );
				return null;
			}
			return new JSONObject( EntityUtils.toString( response.getEntity(), "UTF-8" ) );
		} catch( Exception e ){
			DebugLog.d( "VersionTask", "check failed: " + e );
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	@Override
	protected void onPostExecute( JSONObject _answer ){
		if( _answer != null && _answer.optInt( "versionCode" ) > getVersionCode( mActivity ) ){
			mHandler.sendMessage( mHandler.obtainMessage( 0, _answer ) );
		}
	}
}
