/*
 * A video view kept as one shared instance: getInstance inflates the video layout into the
 * activity's content frame once, and later calls return that same view. playVideo turns a few
 * known clip names into raw-resource URIs and hands the URI and the screen size to a new
 * VideoEngine, which is then started. Pause and resume are forwarded to that engine while it
 * exists. finishVideo drops the engine, runs the end callback and removes the layout, so the next
 * getInstance builds a fresh view.
 */
package jp.jalrito.memories;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.cocoentertainment.wanqianhuiyi.R;

// 動画再生
public class SplashVideoView extends VideoView {
	
	// VideoEndCallbackインターフェース
	public interface VideoEndCallback {
		void onCompletion();
	}
	
	// メンバ変数
	private Activity mActivity = null;
	/**
	 * Non-null only between getInstance and clearInstance; isInstance reports exactly this.
	 */
	private static SplashVideoView instance = null;
	
	// 動画のサイズ
	private int mForceHeight = 0;
	private int mForceWidth = 0;
	
	private VideoEndCallback mVideoEndCallback = null;
	private VideoEngine mVideoEngine = null;
	
	/**
     * コンストラクタ
     * @param context	Context	コンテキスト
     * @param attrs		AttributeSet	属性セット
     */
	public SplashVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
     * インスタンス取得
     * @param activity	Activity	アクティビティ
     * @return	SplashVideoView	インスタンス
     */
	static public SplashVideoView getInstance(Activity activity) {
		if (instance == null) {
			// 動画用レイアウトをRootViewに追加する
			View videoLayout = LayoutInflater.from(activity).inflate(R.layout.video_activity, null);
			FrameLayout rootView = (FrameLayout)activity.findViewById(android.R.id.content);
			rootView.addView(videoLayout);
			// The cast holds only if the inflated layout declares this class under the video_view
			// id.
			instance = (SplashVideoView)videoLayout.findViewById(R.id.video_view);
			instance.Initialize(activity);
		}
		
		return instance;
	}
	
	/**
	 * インスタンスの消去
	 */
	static public void clearInstance() {
		if (instance != null) {
			// Uses the activity stored by Initialize to find the content frame and the layout to
			// remove.
			FrameLayout rootView = (FrameLayout)instance.mActivity.findViewById(android.R.id.content);
			View videoLayout = instance.mActivity.findViewById(R.id.layout_videoscreen);
			// Viewの削除前後でRootViewにフォーカスを持たせる
			rootView.requestFocus();
			rootView.setFocusableInTouchMode(true);
			rootView.removeView(videoLayout);
			rootView.requestFocus();
			rootView.setFocusableInTouchMode(true);
			instance = null;
		}
	}
	/**
	 * インスタンスがあるかどうか
	 */
	static public boolean isInstance() {
		return instance != null ? true : false;
	}
	
	/**
     * 初期化
     * @param activity	Activity	アクティビティ
     */
	public void Initialize(Activity activity) {
		mActivity = activity;
		// Puts the video surface above the window so other views cannot cover it.
		setZOrderOnTop(true);
	}

	/**
     * ビデオ再生
     * @param fileName	String	ファイル名
     */
	public void playVideo(String fileName) {
		if (fileName.equals("opening.mp4")) {
			fileName = "android.resource://" + mActivity.getPackageName() + "/" + R.raw.opening;
		}
		if (fileName.equals("cocoi.mp4")) {
			fileName = "android.resource://" + mActivity.getPackageName() + "/" + R.raw.cocoi;
		}
		if (fileName.equals("cocoi5.mp4")) {
			fileName = "android.resource://" + mActivity.getPackageName() + "/" + R.raw.cocoi5;
		}		
		Log.d("Video Activity File Name", fileName);

		Display display = mActivity.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		mVideoEngine = new VideoEngine(mActivity, this, fileName, screenWidth, screenHeight);
		mVideoEngine.start();
	}

	/**
     * ビデオ終了
     */
	public void finishVideo() {
		mVideoEngine = null;
		if (mVideoEndCallback != null) {
			// The callback runs before clearInstance, so the instance still exists while it runs.
			mVideoEndCallback.onCompletion();
		}
		
		clearInstance();
	}
	
	/**
     * ポーズ
     */
	public void onPause() {
		// The engine is null before playVideo and after finishVideo, so pause is ignored then.
		if (mVideoEngine != null) {
			mVideoEngine.onPause();
		}
	}

	/**
     * レジューム
     */
	public void onResume() {
		if (mVideoEngine != null) {
			mVideoEngine.onResume();
		}
	}

    /**
     * 動画サイズ設定
     * @param w	int	動画幅
     * @param h	int	動画高さ
     */
	public void setDimensions(int w, int h) {
		mForceHeight = h;
		mForceWidth = w;
	}

    /**
     * MeasureHook.
     *
     */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs; until setDimensions is called the view measures 0 by
		// 0.
		setMeasuredDimension(mForceWidth, mForceHeight);
	}

    /**
     * 動画終了処理を設定
     * @param callback	VideoEndCallback	終了処理
     */
	public void setVideoEndCallback(VideoEndCallback callback) {
		mVideoEndCallback = callback;
	}
}
