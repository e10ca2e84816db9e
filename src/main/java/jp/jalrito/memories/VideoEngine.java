package jp.jalrito.memories;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one video file in a SplashVideoView: an android.resource URI or a file path. When the
 * video ends or can't be played, the view's finishVideo is called.
 */
public class VideoEngine {
	private SplashVideoView mView;
	private String mFile;
	private int mWidth;
	private int mHeight;
	/**
	* 一時停止した位置(msec)
	*/
	private int mPosition = 0;
	
	public VideoEngine( Activity _activity, SplashVideoView _view, String _file, int _width, int _height ){
		mView = _view;
		mFile = _file;
		mWidth = _width;
		mHeight = _height;
	}
	
	public void start(){
		mView.setDimensions( mWidth, mHeight );
		mView.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion( MediaPlayer mp ){
				mView.finishVideo();
			}
		});
		mView.setOnErrorListener( new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError( MediaPlayer mp, int what, int extra ){
				DebugLog.e( "VideoEngine", "error " + what + " " + extra + ":" + mFile );
				mView.finishVideo();
				return true;
			}
		});
		if( mFile.startsWith( "android.resource://" ) ){
			mView.setVideoURI( Uri.parse( mFile ) );
		} else {
			mView.setVideoPath( mFile );
		}
		mView.start();
	}
	
	public void onPause(){
		mPosition = mView.getCurrentPosition();
		mView.pause();
	}
	
	public void onResume(){
		mView.seekTo( mPosition );
		mView.start();
	}
}
