package com.punchbox.hailstone;

import android.util.Log;

/** Stand-in for the analytics SDK: it logs the initialization and the session start; nothing is sent. */
public class HSInstance {
    private static HSAppInfo sInfo;

    public static void initialized(HSAppInfo info) {
        sInfo = info;
        Log.d("HSInstance", "initialized " + info.appId + " channel " + info.channelId);
    }

    public static void startSession() {
        Log.d("HSInstance", "startSession " + (sInfo != null ? sInfo.appId : null));
    }
}
