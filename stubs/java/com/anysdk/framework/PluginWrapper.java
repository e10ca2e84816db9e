package com.anysdk.framework;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the AnySDK plug-in framework: it keeps the context it is given and logs the
 * activity results handed to it; no plug-in is loaded.
 */
public class PluginWrapper {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
        Log.d("PluginWrapper", "init " + context.getClass().getSimpleName());
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("PluginWrapper", "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }
}
