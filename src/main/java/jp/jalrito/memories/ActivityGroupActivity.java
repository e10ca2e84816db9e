/*
 * Hosts several child activities inside one ActivityGroup window and wires them to native code and
 * third-party modules. onCreate starts each child through the LocalActivityManager and stacks the
 * decor views of the main, sub-view, sound and outline children in one FrameLayout. The HTTP,
 * purchase, post and util-purchase children are started without their windows being attached.
 * After that it registers with native code, initializes the plugin, analytics and update modules,
 * and binds the check service. Touch and back-key events become integer codes passed to native
 * methods, lifecycle callbacks forward pause and resume to MainActivity and SoundActivity, and
 * appFinish unbinds the service and ends the process.
 */
package jp.jalrito.memories;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.anysdk.framework.PluginWrapper;
import com.punchbox.hailstone.HSAppInfo;
import com.punchbox.hailstone.HSInstance;

import jp.jalrito.memories.apkupdate.VersionHandler;
import jp.jalrito.memories.apkupdate.VersionTask;
import jp.jalrito.memories.blackcheck.BlackCheckManager;
import jp.jalrito.memories.network.HTTPConnectActivity;
import jp.jalrito.memories.purchase.PurchaseActivity;
import jp.jalrito.memories.purchase.UtilPurchaseActivity;
import jp.jalrito.memories.sound.SoundActivity;

import org.cocos.plugin.ThirdWrapper;

public class ActivityGroupActivity extends ActivityGroup {
	/**
	 * Set in onCreate before the plugins receive it, and cleared again in onDestroy and appFinish,
	 * so readers can see null once the group is gone.
	 */
	public static ActivityGroupActivity m_Instance = null;

	protected static View m_SubView;

    /**
     * Passed with channelId to VersionTask.getVersionInstall to build the update URL.
     */
    public String appid = "YOUR_APP_ID";
    /**
     * Filled from ThirdWrapper.nativeGetChannelId in onCreate, just before the update URL is
     * built.
     */
    public String channelId = "";

    public BlackCheckManager mBlackCheckManager = null;
    /**
     * Holds the result of binderBlackCheckService; appFinish unbinds only while this is true and
     * then resets it, so the service is unbound at most once.
     */
    public boolean isBlackServiceBinder = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 親クラスの生成処理
		super.onCreate(savedInstanceState);
        
        // ウィンドウ処理
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request on the line above must come before addContentView, because Android
		// rejects window feature requests once content has been added.
		this.getWindow().setFormat(PixelFormat.TRANSPARENT);
		
        DebugLog.LogInit(this);
        
        // Assigned before PluginWrapper.init and HSAppInfo read it further down.
        m_Instance = this;
        
        // ローカルのアクティビティーマネジャーの生成
		LocalActivityManager activityManager = getLocalActivityManager();
		
		// ActivityGroup内に表示内容を配置するビューを生成
		FrameLayout layout = new FrameLayout(this);
		// The FrameLayout fills the window and draws its children in add order, so the main view
		// is at the bottom, followed by the sub view, the sound view, and the outline view on top.
		addContentView(layout,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		// メインのViewの追加
		Intent mainIntent = new Intent(this, MainActivity.class);
		// Each string id names the child within the manager; the returned Window's decor view is
		// what gets placed in the layout.
		Window mainWindow = activityManager.startActivity(
				"TOS_MainActivity", mainIntent);
		View decorView = mainWindow.getDecorView();
		layout.addView(decorView);
		
        // Sub用のViewの追加
        Intent subViewIntent = new Intent(this, SubViewActivity.class);
        Window subViewWindow = activityManager.startActivity(
        		"TOS_SubViewActivity", subViewIntent);
        decorView = subViewWindow.getDecorView();
		layout.addView(decorView);
		
		// HTTP接続用アクティビティの追加
        Intent httpConnecteIntent = new Intent(this, HTTPConnectActivity.class);
        // This child is only started; its window is never attached to the layout.
        activityManager.startActivity(
        		"TOS_HTTPConnectActivity", httpConnecteIntent);
        
        // サウンド出力用のアクティビティの追加
        Intent soundIntent = new Intent(this, SoundActivity.class);
        Window soundWindow = activityManager.startActivity(
        		"TOS_SoundActivity", soundIntent);
        decorView = soundWindow.getDecorView();
		layout.addView(decorView);
		
		// 課金用アクティビティの追加
	    Intent purchaseIntent = new Intent(this, PurchaseActivity.class);
        activityManager.startActivity(
        		"TOS_PurchaseActivity", purchaseIntent);

	    // 投稿用アクティビティの追加
        Intent postIntent = new Intent(this, PostActivity.class);
        activityManager.startActivity(
        		"TOS_PostActivity", postIntent);
        
        //輪郭線用のViewの追加
        Intent outlineIntent = new Intent(this, OutlineViewActivity.class);
        Window outlineWindow = activityManager.startActivity(
        		"TOS_OutLineActivity",outlineIntent);
        decorView = outlineWindow.getDecorView();
        layout.addView(decorView);
        
        // UtilPurchase用アクティビティの追加
        Intent utilPurchaseIntent = new Intent(this, UtilPurchaseActivity.class);
        activityManager.startActivity(
        		"TOS_UtilPurchaseActivity", utilPurchaseIntent);
        
        // Called only after every child activity has been started.
        SetActivityJavaObject();
        
        mBlackCheckManager = new BlackCheckManager(this);

		PluginWrapper.init(m_Instance);
		ThirdWrapper.nativeInitPlugins();
		HSInstance.initialized(new HSAppInfo( ActivityGroupActivity.m_Instance,
				"YOUR_HS_APP_ID",
				"YOUR_HS_APP_ID",
				ThirdWrapper.nativeGetChannelId(),
				""));
		// Prints the analytics app id and the channel id to standard output.
		System.out.println("BI统计==>appid: "+"YOUR_HS_APP_ID"+" || 获取到的渠道id为："+ThirdWrapper.nativeGetChannelId());
		HSInstance.startSession();
//以上接入的代码是打点统计的命令。
        
		// 接入更新模块
		VersionHandler versionHandler = new VersionHandler(this);
		//需要调用的接口，传入AppID和渠道ID
		channelId = ThirdWrapper.nativeGetChannelId() ;	
		// channelId must already be assigned by the previous line, because it goes into the URL
		// built here.
		String urlString=VersionTask.getVersionInstall(this, appid, channelId,false); //自更新默认是否跳出提示
		VersionTask versionTask = new VersionTask(urlString,this,versionHandler); //UI界面的显示可以自行开发，在handler中设置参数
		versionTask.execute();

        mBlackCheckManager=new BlackCheckManager(this);
        // Keeps the bind result so appFinish knows whether it has to unbind.
        isBlackServiceBinder=mBlackCheckManager.binderBlackCheckService();//绑定服务


	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /* staticな領域も終了 */
        m_Instance = null;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to PluginWrapper first and then to the superclass.
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);

	}

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Bit tests on the raw action pick the code: MOVE (2) gives 2&5=0, so act 1 with the first
        // pointer's position; DOWN (0) gives act 2; UP (1) and CANCEL (3) fail the first test but
        // pass &1, so act 3 with -1,-1; POINTER_UP (6) gives 6&5=4 and 6&1=0, so act 0.
        int action = event.getAction();
        int pointCount = event.getPointerCount();
        if( pointCount > 0 && (action & MotionEvent.ACTION_POINTER_DOWN)== 0 ){
            int act = 1;
            if(action == MotionEvent.ACTION_DOWN){
            	act = 2; //act:ACTION_DOWN
            }
            int x = (int)event.getX(0);
            int y = (int)event.getY(0);
            this.setTouch(act, x, y);
        }else if( (action & MotionEvent.ACTION_UP)!=0 ){
        	int act = 3; //act:ACTION_UP
            this.setTouch(act, -1, -1);
        }
        else{
        	int act = 0; //act:ACTION_NON
            this.setTouch(act, -1, -1);
        }      
        // A DOWN also tells SubViewActivity about the touch, after the native side has received
        // it.
        if(action == MotionEvent.ACTION_DOWN){
        	SubViewActivity.OutAreaTouch();
        }
        return super.onTouchEvent(event);
    }
    
	@Override
	protected void onPause(){
		// Forwards the pause to the static handlers of the two children after the superclass runs.
		super.onPause();

		// 各Activityに通知
		MainActivity.pause();
		SoundActivity.pause();
	};
	@Override
	protected void onStop(){
		super.onStop();
		DebugLog.d("activityGroup onPause被调用");
		// Clears the shared foreground flag only when the app has really left the foreground;
		// onStart checks this flag.
		if(!ThirdWrapper.isAppOnForeground(this))
			ThirdWrapper.isAppForeground = false;
	};
	@Override
	protected void onResume(){
		super.onResume();

		// 各Activityに通知
		MainActivity.resume();
		SoundActivity.resume();
	};
	@Override
	protected void onStart(){
		super.onStart();
		DebugLog.d("activityGroup onResume被调用");
        // Only a start that follows a background stop runs the "pause" function, once, and
        // restores the flag; plain restarts do nothing here.
        if(!ThirdWrapper.isAppForeground) {
            ThirdWrapper.excuteFunction("pause");
            ThirdWrapper.isAppForeground = true;
        }
	};

	// 端末のバックキーイベントをキャッチ(GLSrfaceViewにフォーカスしていてもキャッチ出来る)
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// The back key is always consumed and never reaches the superclass; releasing it calls
		// SetMainTouchOn. Every other key goes to normal dispatch.
		boolean result = false;
		DebugLog.v("KeyEvent +=", "event");
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
		{
		    String KeyString = "";
		    result = true;
		    switch (event.getAction())
		    {
		       case KeyEvent.ACTION_DOWN:
		          KeyString += "Key Down";
		          break;
		       case KeyEvent.ACTION_UP:
		          KeyString += "Key Up";
                  SetMainTouchOn();	// 端末のバックキーが離されたときにキャンセルタッチ等を有効にする
		          break;             
		       default:
		          break;
			}
			KeyString += ": KeyCode=" + event.getKeyCode();
			DebugLog.v("KeyEvent", KeyString);
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

    /**
     * The static instance is cleared and the service unbound before the process is killed, because
     * code after killProcess may never run.
     */
    public void appFinish() {
        m_Instance = null;

        if(isBlackServiceBinder) {//如果服务已经和本API绑定
            mBlackCheckManager.unbinderBlackCheckService();//断开服务绑定
            isBlackServiceBinder=false;
        }

        finish();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
 
    /**
     * act is 0 to 3 as chosen in onTouchEvent; x and y are -1 when no position is sent.
     */
    private native void setTouch(int act, int x, int y);
	private native void SetMainTouchOn();	// 端末のバックキーが離されたときにキャンセルタッチ等を有効にする
	private native void SetActivityJavaObject();
}
