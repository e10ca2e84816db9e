package jp.jalrito.memories;

import static org.robolectric.Shadows.shadowOf;

import android.app.LocalActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * Starts the app under Robolectric as a device would: the stand-in servers run, the manifest's
 * permissions are granted, SplashActivity plays the logo until it ends, and the started
 * ActivityGroupActivity runs its children. The app's log and the engine stand-in's lines are printed.
 * Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Host.install();
        System.out.println("== SplashActivity plays the logo; at its end ActivityGroupActivity starts");
        ActivityGroupActivity group = Host.launch().get();

        System.out.println("== children of ActivityGroupActivity");
        LocalActivityManager children = group.getLocalActivityManager();
        for (String id : new String[] {"TOS_MainActivity", "TOS_SubViewActivity", "TOS_HTTPConnectActivity",
                "TOS_SoundActivity", "TOS_PurchaseActivity", "TOS_PostActivity", "TOS_OutLineActivity",
                "TOS_UtilPurchaseActivity"}) {
            System.out.println(id + ": " + children.getActivity(id));
        }
        System.out.println("== copied into " + MainActivity.LocalDocuments_Path);
        for (String copied : new String[] {"apk_db/const.sqlite", "apk_db/database.sqlite", "db/const.sqlite",
                "db/database.sqlite", "sound/se/menu.acb", "sound/se/battle.acb"}) {
            File file = new File(MainActivity.LocalDocuments_Path, copied);
            System.out.println(copied + ": " + file.length() + " bytes");
        }
        System.out.println("== update check against update.example:4002");
        if (Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null)) {
            System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
        System.out.println("== blacklist check against blacklist.example:4001");
        File cache = new File(group.getFilesDir(), "blackpath");
        Host.await(() -> cache.length() > 0);
        System.out.println("bound: " + group.isBlackServiceBinder + ", answer cached: " + cache.length() + " bytes");
    }
}
