/*
 * Calls the methods that MainActivity exposes to the native engine and checks their results under
 * Robolectric. These cover asset file access, SQLite, saved values, device services, dialogs, the
 * GL renderer, the splash video and local notifications. Many of these methods return an int array
 * whose element 0 holds the result. Engine-side effects are checked by reading what Host.engine()
 * captured from System.out since Host.install. Each test gets a freshly set-up MainActivity.
 */
package jp.jalrito.memories;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import com.cocoentertainment.wanqianhuiyi.R;

@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.install();
        // setupActivity drives create, start and resume, so the launch-time copy into the
        // documents directory has already run when a test begins.
        main = Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void assetsFollowThePathRulesAndPckComesBeforePng() {
        // A path with the host0:app/_Data prefix resolves to the packed copy of the asset, which
        // is preferred over the loose .png. On success, AssetOpen echoes back the id the caller
        // chose.
        assertArrayEquals(new int[] {7}, main.AssetOpen("host0:app/_Data/ui/title.png", 7));
        assertEquals("pck", new String(main.AssetRead(7, 100)));
        // When no packed copy exists, the loose png file is opened instead.
        assertEquals(8, main.AssetOpen("Data/ui/icon.png", 8)[0]);
        assertEquals("png only", new String(main.AssetRead(8, 100)));
        // A missing asset answers -1 instead of the id.
        assertEquals(-1, main.AssetOpen("ui/none.png", 9)[0]);
        // The documents-path form of the _Data path is also accepted.
        assertEquals(10, main.AssetOpen(MainActivity.LocalDocuments_Path + "/_Data/ui/title.png", 10)[0]);
        // A name under a png subdirectory still finds the packed copy.
        assertEquals(11, main.AssetOpen("Data/ui/png/star.png", 11)[0]);
        assertEquals("pck", new String(main.AssetRead(11, 100)));
        // IsAssetFile gives 1 for a sound path in host0:app/_Data form and 0 for the same sound
        // named under the documents directory; a db path also gives 1.
        assertEquals(1, main.IsAssetFile("host0:app/_Data/sound/se/menu.acb")[0]);
        assertEquals(0, main.IsAssetFile(MainActivity.LocalDocuments_Path + "/sound/se/menu.acb")[0]);
        assertEquals(1, main.IsAssetFile("db/const.sqlite")[0]);
    }

    @Test
    public void assetReadSeekAndTellClampAndUnknownIdsAnswerEmpty() {
        // The asset opened here is 8192 bytes long, which the expected values below follow from.
        main.AssetOpen("db/const.sqlite", 3);
        // Origin 2 counts from the end: 8192 - 10 = 8182.
        assertEquals(8182, main.AssetSeek(3, -10, 2)[0]);
        // Asking for 20 bytes with 10 left returns only those 10.
        assertEquals(10, main.AssetRead(3, 20).length);
        // At the end, a read answers an empty array, not null.
        assertEquals(0, main.AssetRead(3, 20).length);
        assertEquals(8192, main.AssetTell(3)[0]);
        // Origin 1 is relative to the current position: 8192 - 9000 is negative and clamps to 0.
        assertEquals(0, main.AssetSeek(3, -9000, 1)[0]);
        // Origin 0 is absolute: 9000 clamps down to the length, 8192.
        assertEquals(8192, main.AssetSeek(3, 9000, 0)[0]);
        // An origin outside 0 to 2 leaves the position where it was, still 8192.
        assertEquals(8192, main.AssetSeek(3, 5, 7)[0]);
        main.AssetClose(3);
        // After AssetClose, the id is unknown: read gives null, seek gives -1 and tell gives 0.
        assertNull(main.AssetRead(3, 1));
        assertEquals(-1, main.AssetSeek(3, 0, 0)[0]);
        assertEquals(0, main.AssetTell(3)[0]);
    }

    @Test
    public void sqlReadsRowsColumnByColumnAndRunsStatementsOnTheirStep() {
        // Opens the copy that launch placed under apk_db in the documents directory; the return
        // value is the handle that every SQL_ call below takes.
        int db = main.LoadSql(MainActivity.LocalDocuments_Path + "/apk_db/const.sqlite", "key");
        main.SQL_Prepare(db, "SELECT id, name FROM version");
        // SQL_Step answers 1 when a row is ready and 0 when there are no more rows.
        assertEquals(1, main.SQL_Step(db)[0]);
        // Each getter consumes the next column of the current row in SELECT order, so GetInt reads
        // id and the following GetString reads name.
        assertEquals(1, main.SQL_GetInt(db)[0]);
        assertEquals("const", main.SQL_GetString(db));
        assertEquals(0, main.SQL_Step(db)[0]);

        // A statement that returns no rows runs when it is stepped, and the step answers 0.
        main.SQL_Prepare(db, "CREATE TABLE t(i INTEGER, f REAL, s TEXT)");
        assertEquals(0, main.SQL_Step(db)[0]);
        main.SQL_Prepare(db, "INSERT INTO t VALUES(3, 1.5, 'x')");
        assertEquals(0, main.SQL_Step(db)[0]);
        main.SQL_Prepare(db, "SELECT f, s, i FROM t");
        assertEquals(1, main.SQL_Step(db)[0]);
        // The getters follow the column order f, s, i whatever their types, so calling them out of
        // order would read the wrong column.
        assertEquals(1.5f, main.SQL_GetFloat(db)[0], 0f);
        assertEquals("x", main.SQL_GetString(db));
        assertEquals(3, main.SQL_GetInt(db)[0]);

        // After SQL_CloseDB, stepping the closed handle answers 0 instead of failing.
        main.SQL_CloseDB(db);
        assertEquals(0, main.SQL_Step(db)[0]);
        // A database file that does not exist gives -1 instead of a handle.
        assertEquals(-1, main.LoadSql(MainActivity.LocalDocuments_Path + "/none/none.sqlite", "key"));
    }

    @Test
    public void savedValuesComeBackAndMissingOnesHaveDefaults() {
        // Keys never stored read back as 0 for ints and null for strings.
        assertEquals(0, main.PullSystemIntData("score"));
        assertNull(main.PullSystemStringData("name"));
        main.PutSystemIntData("score", 5);
        main.PutSystemStringData("name", "勇者");
        assertEquals(5, main.PullSystemIntData("score"));
        assertEquals("勇者", main.PullSystemStringData("name"));
    }

    @Test
    public void deviceCalls() {
        main.SetVibration(300);
        assertEquals(300, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        main.StopVibration();
        assertFalse(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        main.SetTextToClipBord("招待コード");
        assertEquals("招待コード", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());

        // The keep-screen-on change is applied through the main looper, so the looper is idled
        // before the view and window flags are checked.
        main.DisplyaSleepEnable(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.mGLSurfaceView.getKeepScreenOn());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        main.DisplyaSleepEnable(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.mGLSurfaceView.getKeepScreenOn());

        // When the model already starts with the manufacturer, the name is only capitalised: "acme
        // 5" becomes "Acme 5". Otherwise the capitalised manufacturer is put in front: "Z1"
        // becomes "Acme Z1".
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("acme 5");
        assertEquals("Acme 5", main.GetDeviceModel());
        ShadowBuild.setModel("Z1");
        assertEquals("Acme Z1", main.GetDeviceModel());
        assertEquals("1.0", main.getApplicationVersion());

        // Registers 100 blocks, 50 free and 20 available; the free-memory figure uses the 20
        // available blocks, so it is 20 × BLOCK_SIZE, not 50 × BLOCK_SIZE.
        ShadowStatFs.registerStats(main.getFilesDir(), 100, 50, 20);
        assertEquals(20L * ShadowStatFs.BLOCK_SIZE, main.GetFreeSDCardMemory());
    }

    @Test
    public void versionUpDialogOpensTheMarketAndStaysUp() {
        main.MakeVersionUpDialog();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Message and title both come from ConstText, looked up by key.
        assertEquals(ConstText.get("javamainactivity.text00"), shadowOf(dialog).getMessage().toString());
        assertEquals(ConstText.get("javamainactivity.text01"), shadowOf(dialog).getTitle().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(main).getNextStartedActivity();
        // The positive button starts a market intent for this app's own package name.
        assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());
        // After the click the latest dialog is a different instance, so the prompt is shown again
        // instead of being dismissed.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void firstFrameInitsTheEngineWithTheObbPathAndFontsDraw() {
        // Every GL10 call on this proxy does nothing and returns null, so the renderer runs
        // without a real GL context.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> null);
        GLRenderer renderer = new GLRenderer(main);
        renderer.onSurfaceChanged(gl, 640, 480);
        renderer.onDrawFrame(gl);
        // The second frame shows that initialisation happens only once: the first and last index
        // of "mainInit(" are the same.
        renderer.onDrawFrame(gl);
        String pkg = main.getPackageName();
        String engine = Host.engine();
        assertEquals(engine.indexOf("mainInit("), engine.lastIndexOf("mainInit("));
        // mainInit receives the surface size from onSurfaceChanged and an obb path built as
        // external storage + /Android/obb/<package>/main.1.<package>.obb.
        assertTrue(engine, engine.contains("mainInit(640, 480, " + Environment.getExternalStorageDirectory().getPath()
                + "/Android/obb/" + pkg + "/main.1." + pkg + ".obb)"));
        assertTrue(engine.contains("mainRend()"));

        assertTrue(renderer.GetFontInfo(0, 24, 'W')[0] > 0);
        // The returned glyph buffer has a fixed length; at least one nonzero byte shows that the
        // character was actually drawn into it.
        byte[] glyph = renderer.RendFont(1, 24, 'W');
        assertEquals(1024, glyph.length);
        int ink = 0;
        for (byte b : glyph) {
            ink += b != 0 ? 1 : 0;
        }
        assertTrue(ink > 0);
    }

    @Test
    public void splashVideoPlaysPausesResumesAndEndsWithItsCallback() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        SplashVideoView view = SplashVideoView.getInstance(splash);
        ShadowVideoView video = shadowOf(view);
        // Before any call, the view holds the app's raw logo video resource as its URI.
        assertEquals("android.resource://" + splash.getPackageName() + "/" + R.raw.cocoi, video.getVideoURIString());
        view.playVideo("/sdcard/movie.mp4");
        assertEquals("/sdcard/movie.mp4", video.getVideoPath());
        // onPause and onResume are forwarded to the video, moving it to PAUSE and then back to
        // START.
        view.onPause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        view.onResume();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // A one-element array lets the lambda record that it ran.
        boolean[] ended = {false};
        view.setVideoEndCallback(() -> ended[0] = true);
        // Completion runs the end callback, drops the singleton and removes the video layout from
        // the splash activity.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(ended[0]);
        assertFalse(SplashVideoView.isInstance());
        assertNull(splash.findViewById(R.id.layout_videoscreen));

        // getInstance creates a new view after the last one ended; an error from the player also
        // drops the singleton.
        SplashVideoView.getInstance(splash).playVideo("opening.mp4");
        shadowOf(SplashVideoView.getInstance(splash)).getOnErrorListener().onError(null, 1, 0);
        assertFalse(SplashVideoView.isInstance());
    }

    @Test
    public void localNotificationAlarmPostsTheBody() {
        main.setLocalNotification("体力が回復しました", 60);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The delay in seconds becomes milliseconds on the elapsed-realtime clock: 60 s gives now
        // + 60000. The exact match relies on that clock not moving between the call and this
        // check.
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());

        // Firing the alarm is simulated by handing the receiver the intent saved in the alarm's
        // PendingIntent.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new NotificationReceiver().onReceive(main, fired);
        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The notification shows the scheduled body as its text and the app name as its title, and
        // tapping it opens SplashActivity.
        assertEquals("体力が回復しました", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(main.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
