/*
 * Checks what launching the app leaves behind: the child activities, the engine set-up calls, the
 * files copied into the documents directory and the results of the background server checks. The
 * first test goes through Host.launch from the splash screen. The second starts MainActivity twice
 * and compares the documents directory after the second start, to show which files a later launch
 * copies again and which it leaves alone.
 */
package jp.jalrito.memories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.LocalActivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        Host.install();
    }

    @Test
    public void launchRunsFromTheSplashThroughEveryChild() throws Exception {
        // Launching from the splash ends its video and sets up the group activity with the intent
        // the splash started.
        ActivityGroupActivity group = Host.launch().get();

        LocalActivityManager children = group.getLocalActivityManager();
        // All eight children are registered under these ids in the group's LocalActivityManager.
        for (String id : new String[] {"TOS_MainActivity", "TOS_SubViewActivity", "TOS_HTTPConnectActivity",
                "TOS_SoundActivity", "TOS_PurchaseActivity", "TOS_PostActivity", "TOS_OutLineActivity",
                "TOS_UtilPurchaseActivity"}) {
            assertNotNull(id, children.getActivity(id));
        }
        String docs = MainActivity.LocalDocuments_Path;
        String engine = Host.engine();
        // The first device value is the model name Robolectric reports for the device.
        assertTrue(engine, engine.contains("SetDeviceData(robolectric, "));
        // SetFileDir receives the data path and then the documents path; further arguments are not
        // checked.
        assertTrue(engine, engine.contains("SetFileDir(" + MainActivity.LocalData_Path + ", " + docs + ", "));
        assertTrue(engine, engine.contains("MainActivity.SetActivityJavaObject()"));
        assertTrue(engine, engine.contains("ActivityGroupActivity.SetActivityJavaObject()"));
        // These databases and sound banks must exist under the documents directory after the first
        // launch.
        for (String copied : new String[] {"apk_db/const.sqlite", "apk_db/database.sqlite", "db/const.sqlite",
                "db/database.sqlite", "sound/se/menu.acb", "sound/se/battle.acb"}) {
            assertTrue(copied, new File(docs, copied).isFile());
        }
        assertTrue(new File(MainActivity.LocalData_Path, "_Data/asset_version.txt").isFile());

        // the update server names a newer version, and the blacklist server's answer is cached
        assertTrue(Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // The update server announces version 1.1, and that version appears in the dialog title.
        assertEquals("发现新版本 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(Host.await(() -> new File(group.getFilesDir(), "blackpath").length() > 0));
        // The launch also bound the blacklist service.
        assertTrue(group.isBlackServiceBinder);
    }

    @Test
    public void laterLaunchesCopyDatabasesAgainSoundOnlyWhenAbsentAndAllResOnce() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        File docs = new File(MainActivity.LocalDocuments_Path);
        // Changes to the first launch's copies: one database overwritten, one sound overwritten,
        // one sound deleted and one db file deleted.
        Files.writeString(new File(docs, "apk_db/const.sqlite").toPath(), "old");
        Files.writeString(new File(docs, "sound/se/menu.acb").toPath(), "mine");
        new File(docs, "sound/se/battle.acb").delete();
        new File(docs, "db/const.sqlite").delete();

        Robolectric.setupActivity(MainActivity.class);

        // The apk_db database is copied again on every launch, so "old" is replaced by the full
        // 8192-byte file.
        assertEquals(8192, new File(docs, "apk_db/const.sqlite").length());
        // An existing sound file is kept as the user left it.
        assertEquals("mine", Files.readString(new File(docs, "sound/se/menu.acb").toPath()));
        // A sound file that is missing is copied again.
        assertTrue(new File(docs, "sound/se/battle.acb").isFile());
        // The db copy is made only on the first launch, so the deleted file stays gone.
        assertFalse(new File(docs, "db/const.sqlite").exists());
    }
}
