/*
 * Runs on the main looper, whatever thread creates it. For each message it builds a dialog from
 * the JSON object in msg.obj: versionName goes in the title and description becomes the text, and
 * the button opens url with ACTION_VIEW.
 */
package jp.jalrito.memories.apkupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

/**
 * Shows the newer version that VersionTask found; the dialog's button opens its download URL.
 */
public class VersionHandler extends Handler {
	private Activity mActivity;
	
	public VersionHandler( Activity _activity ){
		super( Looper.getMainLooper() );
		mActivity = _activity;
	}
	
	@Override
	public void handleMessage( Message msg ){
		// Every message must carry a JSONObject in obj, which is what VersionTask sends.
		final JSONObject info = ( JSONObject ) msg.obj;
		new AlertDialog.Builder( mActivity )
				.setTitle( "发现新版本 " + info.optString( "versionName" ) )
				.setMessage( info.optString( "description" ) )
				.setPositiveButton( "下载", new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int id ){
						mActivity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( info.optString( "url" ) ) ) );
					}
				})
				.show();
	}
}
