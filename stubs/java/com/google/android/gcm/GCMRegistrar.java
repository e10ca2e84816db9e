package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

/** Stand-in for the GCM client library's registrar: nothing is held, so onDestroy only logs. */
public final class GCMRegistrar {
    public static void onDestroy(Context context) {
        Log.d("GCMRegistrar", "onDestroy");
    }
}
