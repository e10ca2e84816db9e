/*
 * Launches the full app through Host.launch, which ends the splash video and sets up
 * ActivityGroupActivity, and then drives input and lifecycle events into the group activity. What
 * reaches the engine is read as the new part of Host.engine() after each event, so earlier output
 * never affects a check. The tests cover how touch actions map to setTouch, hiding the soft
 * keyboard, handling of the back key, forwarding of pause and resume to the children, the
 * foreground flag, and shutdown through appFinish.
 */
package jp.jalrito.memories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import org.cocos.plugin.ThirdWrapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InputLifecycleTest {
    private ActivityController<ActivityGroupActivity> controller;
    private ActivityGroupActivity group;

    @Before
    public void setUp() throws Exception {
        Host.install();
        // The controller is kept so the lifecycle test can pause, stop, start and resume the same
        // activity.
        controller = Host.launch();
        group = controller.get();
    }

    /**
     * Returns only what the engine printed for this one event, found by the captured output's
     * length before the event.
     */
    private String touch(int action, float x, float y) {
        int before = Host.engine().length();
        // The arguments are downTime, eventTime, action, x, y and metaState; the times are
        // irrelevant to the mapping.
        group.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        return Host.engine().substring(before).trim();
    }

    @Test
    public void touchActionsReachSetTouchAsMapped() {
        // The mapping is DOWN to 2 and MOVE to 1, both with coordinates; UP and POINTER_DOWN send
        // 3, and POINTER_UP sends 0, all with -1, -1 in place of coordinates.
        assertEquals("setTouch(2, 10, 20)", touch(MotionEvent.ACTION_DOWN, 10, 20));
        assertEquals("setTouch(1, 30, 40)", touch(MotionEvent.ACTION_MOVE, 30, 40));
        assertEquals("setTouch(3, -1, -1)", touch(MotionEvent.ACTION_UP, 30, 40));
        assertEquals("setTouch(3, -1, -1)", touch(MotionEvent.ACTION_POINTER_DOWN, 30, 40));
        assertEquals("setTouch(0, -1, -1)", touch(MotionEvent.ACTION_POINTER_UP, 30, 40));
    }

    @Test
    public void firstFingerDownHidesTheKeyboard() {
        InputMethodManager imm = (InputMethodManager) group.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(group.getWindow().getDecorView(), 0);
        // A move leaves the keyboard showing; only a first-finger down hides it.
        touch(MotionEvent.ACTION_MOVE, 1, 1);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        touch(MotionEvent.ACTION_DOWN, 1, 1);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void backKeyIsConsumedAndItsReleaseSendsSetMainTouchOn() {
        // Both halves of the back key are consumed. Only the release sends SetMainTouchOn, and the
        // activity does not finish.
        assertTrue(group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(Host.engine().contains("SetMainTouchOn()"));
        assertTrue(group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(Host.engine().contains("SetMainTouchOn()"));
        assertFalse(group.isFinishing());
    }

    @Test
    public void pauseAndResumeReachTheEngineAndStopStartKeepTheForegroundFlag() {
        int before = Host.engine().length();
        controller.pause();
        // Pausing the group suspends MainActivity and then SoundActivity, in that order.
        assertTrue(Host.engine().substring(before).contains("MainActivity.OnSuspend()\nSoundActivity.OnSuspend()"));
        // On a device the group pauses its children too, and the framework checks that each onPause reached it.
        ReflectionHelpers.callInstanceMethod(Activity.class, group.getLocalActivityManager().getActivity("TOS_MainActivity"),
                "performPause");
        // With an empty process list the foreground check finds nothing, so stop clears
        // ThirdWrapper.isAppForeground and start sets it again.
        ActivityManager am = (ActivityManager) group.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.emptyList());
        controller.stop();
        assertFalse(ThirdWrapper.isAppForeground);
        controller.start();
        assertTrue(ThirdWrapper.isAppForeground);
        before = Host.engine().length();
        controller.resume();
        // Resume forwards to the same two children, in the same order as suspend.
        assertTrue(Host.engine().substring(before).contains("MainActivity.OnResume()\nSoundActivity.OnResume()"));
    }

    @Test
    public void appFinishUnbindsTheBlacklistServiceBeforeTheProcessEnds() {
        // Makes System.exit throw instead of ending the test JVM; checkPermission is left empty so
        // all other checks, including removing this manager afterwards, pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            group.appFinish();
            fail("the process should end");
        } catch (SecurityException expected) {
            // The exit is requested with status 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removed in finally, so later tests run with normal exit behaviour even if an
            // assertion above fails.
            System.setSecurityManager(null);
        }
        // By the time the exit is attempted, the blacklist service has been unbound once, its flag
        // cleared and the activity finished.
        assertFalse(group.isBlackServiceBinder);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertTrue(group.isFinishing());
    }
}
