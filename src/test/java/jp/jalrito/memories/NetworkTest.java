/*
 * Exercises the app's network paths: the server list request and how its errors are reported to
 * the engine, form posting, the blacklist checks with their cache, the update check, push
 * registration and push notifications. A local HttpServer on a free loopback port serves the
 * server list and records posted forms. Other requests go to the servers started by Host.install.
 * tearDown starts those servers again because the blacklist test stops them.
 */
package jp.jalrito.memories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import com.norrara.black.check.CheckBlack;
import com.sun.net.httpserver.HttpServer;

import cn.cyledor.memories.ServerSelectNetworkHandlerJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.jalrito.memories.apkupdate.VersionHandler;
import jp.jalrito.memories.apkupdate.VersionTask;
import jp.jalrito.memories.blackcheck.BlackCheckManager;
import jp.jalrito.memories.network.HTTPConnectActivity;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Two servers; the second has an empty desc, which shows up as an empty field in the result
     * the engine receives.
     */
    private static final String SERVERS = "[{\"ip\":\"10.0.0.1\",\"port\":\"9001\",\"nameZN\":\"一区\",\"protocalType\":\"tcp\","
            + "\"server_id\":1,\"desc\":\"新服\",\"descColor\":\"#FF0000\"},{\"ip\":\"10.0.0.2\",\"port\":\"9002\",\"nameZN\":"
            + "\"二区\",\"protocalType\":\"tcp\",\"server_id\":2,\"desc\":\"\",\"descColor\":\"#FFFFFF\"}]";

    private HttpServer server;
    private String base;
    private String posted;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.install();
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // HttpServer contexts match by path prefix, so /servers/object is also handled here and
        // gets "{}", an object instead of the expected array.
        server.createContext("/servers", exchange -> {
            byte[] body = ("/servers".equals(exchange.getRequestURI().getPath()) ? SERVERS : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/form", exchange -> {
            posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Length -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        // Restarted because the blacklist test stops these servers, and the next test's
        // Host.install expects them running.
        StubServers.start();
    }

    @Test
    public void serverListReachesTheEngineWithItsErrors() throws Exception {
        // Code 0 with its message; the fields of each server are joined by "||" and the servers by
        // " | ", so the empty desc appears as "||||".
        ServerSelectNetworkHandlerJNI.sendServerListRequest(base + "/servers");
        assertTrue(Host.await(() -> Host.engine().contains("sendServerListResult(0, 成功, [10.0.0.1||9001||一区||tcp||1||新服"
                + "||#FF0000 | 10.0.0.2||9002||二区||tcp||2||||#FFFFFF])")));
        ServerSelectNetworkHandlerJNI.sendServerListRequest(base + "/missing");
        // A path under no context returns 404, which is reported as code 3 with a null list.
        assertTrue(Host.await(() -> Host.engine().contains("sendServerListResult(3, 访问服务器列表地址失败, null)")));
        ServerSelectNetworkHandlerJNI.sendServerListRequest(base + "/servers/object");
        // An object where an array was expected is reported as code 2.
        assertTrue(Host.await(() -> Host.engine().contains("sendServerListResult(2, ")));
        // This socket is never accepted, so the connections open but no response ever comes, and
        // the request ends by timing out.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            int before = Host.engine().length();
            // The second request aborts the first; the aborted threads leave the engine one result.
            ServerSelectNetworkHandlerJNI.sendServerListRequest("http://127.0.0.1:" + silent.getLocalPort() + "/");
            ServerSelectNetworkHandlerJNI.sendServerListRequest("http://127.0.0.1:" + silent.getLocalPort() + "/");
            assertTrue(Host.await(() -> Host.engine().contains("sendServerListResult(1, 网络请求超时, null)")));
            // Gives the aborted requests time to report; none of them may deliver a code 2 result.
            Thread.sleep(500);
            assertFalse(Host.engine().substring(before).contains("sendServerListResult(2"));
        }
    }

    @Test
    public void postSendsTheFormAndFailsOnBadStatusOrUrl() throws Exception {
        // LinkedHashMap keeps insertion order, so the encoded body is exactly "user=p1&score=30".
        Map<String, String> form = new LinkedHashMap<>();
        form.put("user", "p1");
        form.put("score", "30");
        MainActivity.post(base + "/form", form);
        assertEquals("user=p1&score=30", posted);
        // A non-200 status raises IOException; a string that is not a URL raises
        // IllegalArgumentException.
        assertThrows(IOException.class, () -> MainActivity.post(base + "/missing", form));
        assertThrows(IllegalArgumentException.class, () -> MainActivity.post("no url", form));
    }

    /**
     * A package whose name the blacklist matches, with one activity whose relative name is joined
     * to the package name in the activity check.
     */
    private static PackageInfo cheat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "org.speedhack.tool";
        ActivityInfo activity = new ActivityInfo();
        activity.name = ".SpeedActivity";
        info.activities = new ActivityInfo[] {activity};
        return info;
    }

    @Test
    public void blacklistHitsPackagesActivitiesAndProcessesAndFallsBackToTheCache() {
        assertTrue(CheckBlack.getBlackInfo(app, CheckBlack.TYPE_PACKAGE, "YOUR_APP_ID", "1").isEmpty());
        shadowOf(app.getPackageManager()).installPackage(cheat());
        // A match is returned in a map keyed by the blacklist category and valued with the matched
        // name.
        assertEquals("org.speedhack.tool", CheckBlack.getBlackInfo(app, CheckBlack.TYPE_PACKAGE, "YOUR_APP_ID", "1").get("加速器"));
        assertEquals("org.speedhack.tool.SpeedActivity",
                CheckBlack.getBlackInfo(app, CheckBlack.TYPE_ACTIVITY, "YOUR_APP_ID", "1").get("加速器"));
        // The process check finds nothing until a running process with a listed name exists.
        assertTrue(CheckBlack.getBlackInfo(app, CheckBlack.TYPE_PROCESS, "YOUR_APP_ID", "1").isEmpty());
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(List.of(new ActivityManager.RunningAppProcessInfo("net.memedit.app:daemon", 2, null)));

        // With the servers stopped, the process check falls back to the cached blackpath file;
        // once that file is deleted, no list is available and the result is empty.
        StubServers.stop();
        assertEquals("net.memedit.app:daemon", CheckBlack.getBlackInfo(app, CheckBlack.TYPE_PROCESS, "YOUR_APP_ID", "1")
                .get("内存修改器"));
        app.deleteFile("blackpath");
        assertTrue(CheckBlack.getBlackInfo(app, CheckBlack.TYPE_PROCESS, "YOUR_APP_ID", "1").isEmpty());
    }

    @Test
    public void blacklistHitShowsTheDialogAndEndsTheAppFiveSecondsLater() throws Exception {
        shadowOf(app.getPackageManager()).installPackage(cheat());
        HTTPConnectActivity activity = Robolectric.setupActivity(HTTPConnectActivity.class);
        assertTrue(new BlackCheckManager(activity).binderBlackCheckService());
        assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // The dialog warns that the app exits in five seconds.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("5秒后退出"));
        // The exit is posted on the main looper about 5000 ms ahead; the looper is not advanced,
        // so the activity is not finishing yet.
        long exitIn = shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertTrue(exitIn > 4900 && exitIn <= 5000);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void updateCheckShowsANewerVersionWhoseButtonOpensItsUrl() throws Exception {
        HTTPConnectActivity activity = Robolectric.setupActivity(HTTPConnectActivity.class);
        String url = VersionTask.getVersionInstall(activity, "YOUR_APP_ID", "ch 1", false);
        // The channel is URL-encoded ("ch 1" becomes "ch%201"), the installed version code 1 is
        // added, and a false prompt argument becomes prompt=0.
        assertEquals("http://update.example:4002/version?appid=YOUR_APP_ID&channel=ch%201&versioncode=1&prompt=0", url);

        // For this app id no newer version is reported, so after the task finishes and the looper
        // runs, no dialog appears.
        new VersionTask(VersionTask.getVersionInstall(activity, "OTHER_APP", "", true), activity,
                new VersionHandler(activity)).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        new VersionTask(url, activity, new VersionHandler(activity)).execute();
        assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
        // The positive button opens the download URL from the update answer with ACTION_VIEW.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://update.example:4002/download/memories-1.1.apk", download.getDataString());
    }

    @Test
    public void pushRegistersInTheBackgroundAndTheStoredIdHoldsUntilTheVersionChanges() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Registration runs in the background and yields an id, but it does not count as succeeded
        // until storeRegistrationId saves it.
        assertTrue(Host.await(() -> main.getRegistrationId().startsWith("APA91-")));
        assertFalse(main.isRegistrationSucceed());
        main.storeRegistrationId();
        assertTrue(main.isRegistrationSucceed());

        PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        installed.versionCode = 2;
        shadowOf(app.getPackageManager()).installPackage(installed);
        // A stored id is valid only for the app version code it was saved with, so installing
        // version 2 invalidates it.
        assertFalse(main.isRegistrationSucceed());
    }

    @Test
    public void pushMessageWithExtrasPostsANotificationThatOpensTheSplash() {
        GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message without extras posts no notification.
        service.onMessage(app, new Intent());
        assertEquals(0, shadowOf(manager).size());

        Intent message = new Intent().putExtra("title", "活动开始").putExtra("subtitle", "快来参加").putExtra("ticker", "新消息");
        service.onMessage(app, message);
        // The title, subtitle and ticker extras become the notification's title, text and ticker,
        // and tapping it opens SplashActivity.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("活动开始", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("快来参加", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("新消息", notification.tickerText.toString());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
