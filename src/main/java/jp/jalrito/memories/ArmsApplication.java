/*
 * Application subclass that adds nothing to the superclass startup.
 */
package jp.jalrito.memories;

import android.app.Application;

public class ArmsApplication extends Application {

    private static final String CLIENT_ID = "client id here";

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
