/*
 * Binds the activity to BlackCheckService and, once connected, hands the service a handler. Any
 * message arriving on that handler shows a warning dialog that cannot be cancelled. Five seconds
 * later the activity is finished and the process exits. Binding must come before any check runs,
 * and unbinding uses the same connection object.
 */
package jp.jalrito.memories.blackcheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import jp.jalrito.memories.DebugLog;

public class BlackCheckManager {

	public Activity mContext;
	/**
	 * Created in the constructor with Handler's default constructor, so it uses the Looper of the
	 * constructing thread, and the dialog and exit run on that thread.
	 */
	public BlackCheckHandler handler;
	
	public BlackCheckManager(Activity context){
		mContext = context;
		handler = new BlackCheckHandler(context);
	}

	private BlackCheckService blackCheckService;
	
	public boolean binderBlackCheckService(){
		Intent intent = new Intent(mContext,BlackCheckService.class);
		DebugLog.v("BlackCheckManager", "bindService");
		return mContext.bindService(intent, conn,Context.BIND_AUTO_CREATE);
	}
	
	public void unbinderBlackCheckService(){
		mContext.unbindService(conn);
		DebugLog.v("BlackCheckManager", "unbindService");
	}
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds only for a local binding, where the binder is the in-process
			// BlackCheckBind.
			blackCheckService = ((BlackCheckService.BlackCheckBind) service).getService();
			// Schedules the first lookup at once, so connecting is what starts checking.
			blackCheckService.startCheck(handler);
		}
	};
	

	
	private void showCheckDialog(Context mContext){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("亲，系统检测到您的手机装有游戏修改器，为了游戏公平，请先卸载修改器再进入，游戏将在5秒后退出");
		builder.setTitle("提示");
		AlertDialog alertDialog = builder.create();  
		alertDialog.setCancelable(false);  
		alertDialog.show();
	}	
	
	public class BlackCheckHandler extends Handler {

		private Activity context;
        
		public BlackCheckHandler(Activity con) {
			context = con;
        }
        
        /**
         * The message's contents are ignored, so any message triggers the dialog and exit.
         */
        public void handleMessage(Message msg)
        {
        		showCheckDialog(context);
        		// The 5000 ms delay matches the five seconds promised in the dialog text.
        		handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						context.finish();
						System.exit(0);
					}
				}, 5000);
        }
	}
}
