/*
 * Tests ResetPasswordPage end to end against the servers that Host.install and StubServers
 * provide. The submit helper builds a page for a given user and binding text, types a password,
 * clicks submit and waits for the button to be enabled again. One test covers the success path.
 * The other covers an empty field, an unknown user, a refused change and a stopped server, and
 * then counts the errors that reached the listener.
 */
package com.dorrevik.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import jp.jalrito.memories.Host;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects the messages that pages pass to their CallbackListener; the last test expects
     * exactly one.
     */
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.install();
    }

    private ResetPasswordPage submit(String user, String bindInfo, String newPassword) throws Exception {
        ResetPasswordPage page = new ResetPasswordPage(context,
                new ResetPasswordPage.Account(user, "勇者", "secret2", bindInfo), error -> errors.add(error.getMessage()));
        page.newPasswordEdit.setText(newPassword);
        page.submitButton.performClick();
        // An empty password sends no request, so there is nothing to wait for and the spinner was
        // never shown.
        if (!newPassword.isEmpty()) {
            assertEquals(View.VISIBLE, page.loadingView.getVisibility());
            // The button being enabled again marks the end of the request, whether it succeeded or
            // failed.
            assertTrue(Host.await(() -> page.submitButton.isEnabled()));
        }
        assertEquals(View.GONE, page.loadingView.getVisibility());
        return page;
    }

    @Test
    public void successShowsTheAccountPanelAndStoresTheNewPassword() throws Exception {
        ResetPasswordPage page = submit("player1", null, "new-secret");
        assertEquals(View.VISIBLE, page.accountPanel.getVisibility());
        assertEquals(View.GONE, page.formPanel.getVisibility());
        assertEquals("勇者", page.displayNameText.getText().toString());
        assertEquals("new-secret", page.passwordText.getText().toString());
        assertEquals("未绑定", page.bindText.getText().toString());
        assertEquals("new-secret", page.account.password);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("new-secret", context.getSharedPreferences("dcn_accounts", 0).getString("player1", null));

        // A second reset for the same user, this time with binding text, shows that text instead
        // of the unbound label.
        assertEquals("手机 138****0000", submit("player1", "手机 138****0000", "newer").bindText.getText().toString());
    }

    @Test
    public void refusalsAndFailuresStayOnTheForm() throws Exception {
        ResetPasswordPage empty = submit("player1", null, "");
        assertEquals("新密码不能为空", empty.errorText.getText().toString());

        submit("nobody", null, "x");
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());

        // The new password equals the one this Account was built with, and the page is expected to
        // refuse it and stay on the form.
        ResetPasswordPage unchanged = submit("player2", null, "secret2");
        assertEquals("密码修改失败", unchanged.errorText.getText().toString());
        assertEquals(View.VISIBLE, unchanged.formPanel.getVisibility());

        // With the servers stopped, the request fails on the network; finally starts them again,
        // even when the assertion fails.
        StubServers.stop();
        try {
            assertEquals("密码修改失败", submit("player2", null, "x").errorText.getText().toString());
        } finally {
            StubServers.start();
        }
        // Of all the cases above, only one error reaches the listener; the others appear on the
        // page or as a toast.
        assertEquals(1, errors.size());
    }
}
