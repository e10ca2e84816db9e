package jp.jalrito.memories;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher, and what a push or local notification opens: it plays the logo video and, when the
 * video ends, starts the game's ActivityGroupActivity.
 */
public class SplashActivity extends Activity {
	
	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		
		SplashVideoView video = SplashVideoView.getInstance( this );
		video.setVideoEndCallback( new SplashVideoView.VideoEndCallback() {
			@Override
			public void onCompletion() {
				startActivity( new Intent( SplashActivity.this, ActivityGroupActivity.class ) );
				finish();
			}
		});
		video.playVideo( "cocoi.mp4" );
	}
}
