package jp.jalrito.memories;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import jp.jalrito.memories.blackcheck.BlackCheckService;
import stubs.StubServers;

/**
 * What the device does for the app under Robolectric: the stand-in servers run, the manifest's
 * permissions are granted as an install grants them, a bind to BlackCheckService reaches a created
 * service, and the engine stand-in's lines are kept for the test to read.
 */
public final class Host {
    private static final PrintStream CONSOLE = System.out;
    private static ByteArrayOutputStream engine = new ByteArrayOutputStream();

    public static void install() throws Exception {
        StubServers.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BlackCheckService.class),
                Robolectric.setupService(BlackCheckService.class).onBind(null));
        engine = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                engine.write(b, off, len);
                CONSOLE.write(b, off, len);
            }
        }, true, StandardCharsets.UTF_8));
        System.loadLibrary("tos");
        SplashVideoView.clearInstance();
    }

    /** Starts the app from its launcher: the logo video ends and the started ActivityGroupActivity is set up. */
    public static ActivityController<ActivityGroupActivity> launch() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(SplashVideoView.getInstance(splash)).getOnCompletionListener().onCompletion(null);
        return Robolectric.buildActivity(ActivityGroupActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** The lines that the engine stand-in printed since install. */
    public static String engine() {
        return engine.toString(StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds, for up to fifteen seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}
