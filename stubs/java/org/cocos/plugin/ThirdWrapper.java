package org.cocos.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * Stand-in for the third-party plug-in bridge. The channel id comes from the system property
 * "channel.id" (empty when unset); functions handed to excuteFunction are only logged.
 */
public class ThirdWrapper {
    public static boolean isAppForeground = true;

    public static void nativeInitPlugins() {
        Log.d("ThirdWrapper", "nativeInitPlugins");
    }

    public static String nativeGetChannelId() {
        return System.getProperty("channel.id", "");
    }

    /** True when one of the running processes is this app's and is in the foreground. */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) { // no process is running
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static void excuteFunction(String name) {
        Log.d("ThirdWrapper", "excuteFunction " + name);
    }
}
