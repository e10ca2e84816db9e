/*
 * Runs repeated blacklist lookups for process, package and activity types on a Timer thread, keyed
 * by appid and the installed version code. The first non-empty result sends message 0 to the given
 * handler and cancels the timer. Clients bind, take the instance from BlackCheckBind, then call
 * startCheck; onDestroy cancels any pending runs.
 */
package jp.jalrito.memories.blackcheck;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.norrara.black.check.CheckBlack;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.jalrito.memories.DebugLog;

public class BlackCheckService extends Service {

	private BlackCheckBind mBlackCheckBind = new BlackCheckBind();
	private Timer timer;
	private Context context;
	private String packageName;
	protected String appid = "YOUR_APP_ID";
	private BlackCheckTask blackCheckTask;
	/**
	 * Stays 0 if the package info lookup fails, and is then sent as "0".
	 */
	private int versionCode;

	@Override
	public IBinder onBind(Intent intent) {
		return mBlackCheckBind;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this.getApplicationContext();
		packageName = this.context.getPackageName();
		CheckBlack.setShowLog(false);
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					packageName, 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A java.util.Timer cannot schedule new tasks once cancelled. After cancelTimer, startCheck
		// would throw IllegalStateException.
		timer = new Timer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelTimer();
	}

	public void cancelTimer() {
		if(timer!=null){
			timer.cancel();
		}
		// Cancelling the task as well keeps it from running again even if the timer is kept.
		if (blackCheckTask != null) {
			blackCheckTask.cancel();
		}
	}
	public void startCheck(BlackCheckManager.BlackCheckHandler handler){
		blackCheckTask = new BlackCheckTask(handler);
		// First run at once, then every 100000 ms (100 s), on the timer's thread rather than the
		// main thread.
		timer.schedule(blackCheckTask, 0, 100000);
	}
	public class BlackCheckBind extends Binder {
		public BlackCheckService getService() {
			return BlackCheckService.this;
		}
	}

	class BlackCheckTask extends TimerTask {
		BlackCheckManager.BlackCheckHandler mHandler;
		public BlackCheckTask(BlackCheckManager.BlackCheckHandler handler) {
			mHandler = handler;
		}

		@Override
		public void run() {
			DebugLog.v("BlackCheckManager", "检索外挂黑名单");
			Map<String, String> map = CheckBlack.getBlackInfo(context,
					CheckBlack.TYPE_PROCESS, appid,String.valueOf(versionCode));
			if (map != null && map.size() > 0) {
				mHandler.sendEmptyMessage(0);
				// Cancelling from inside the timer's own task is allowed; the current run finishes
				// and no later runs follow.
				cancelTimer();
			} else {
				map = CheckBlack.getBlackInfo(context,
						CheckBlack.TYPE_PACKAGE, appid,String.valueOf(versionCode));
				if (map != null && map.size() > 0) {
					mHandler.sendEmptyMessage(0);
					cancelTimer();
				} else {
					map = CheckBlack.getBlackInfo(context,
							CheckBlack.TYPE_ACTIVITY, appid,String.valueOf(versionCode));
					if (map != null && map.size() > 0) {
						mHandler.sendEmptyMessage(0);
						cancelTimer();
					}
				}
			}
		}
	}

}
