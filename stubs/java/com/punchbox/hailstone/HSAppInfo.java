package com.punchbox.hailstone;

import android.content.Context;

/** Stand-in for the analytics SDK's app description: it only holds what it is given. */
public class HSAppInfo {
    final Context context;
    final String appId;
    final String appKey;
    final String channelId;
    final String extra;

    public HSAppInfo(Context context, String appId, String appKey, String channelId, String extra) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
        this.channelId = channelId;
        this.extra = extra;
    }
}
