/*
 * Drives ExampleActivity under Robolectric after Host.install. It waits for each of two list
 * pages, clicking the footer's more button between them, and prints every row. Then it types a new
 * password into the page's form, submits it, waits for the form to hide, and prints the latest
 * toast and the account panel's texts. Each wait hands Host.await a condition on the activity's
 * state.
 */
package com.dorrevik.example;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import jp.jalrito.memories.Host;

/**
 * Runs ExampleActivity under Robolectric against the account server stand-in: loads the list's
 * pages through its "more" button and changes the password. Run by the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Host.install();
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        for (int page = 1; page <= 2; page++) {
            // This is the row count expected after each page: 10 after the first and 15 after the
            // second. It is also the position of the footer row that follows the last item, so
            // after page 1 the items sit at 0 to 9 and the footer at 10.
            int loaded = page == 1 ? 10 : 15;
            Host.await(() -> activity.adapter.getCount() >= loaded);
            System.out.println("page " + page + ": " + activity.adapter.getCount() + " rows, end reached: "
                    + activity.adapter.isEndReached());
            // Once the end is reached, no click is made, so the loop simply moves on.
            if (!activity.adapter.isEndReached()) {
                // the footer's "more" button
                ((ViewGroup) activity.adapter.getView(loaded, null, null)).getChildAt(1).performClick();
            }
        }
        // Stops before getCount, so the footer row, which is not a TextView, is never cast.
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            System.out.println("  " + ((TextView) activity.adapter.getView(i, null, null)).getText());
        }

        // The page's child 0 is the form and child 1 the account panel, in the order the
        // constructor adds them. In the form, child 0 is the password field and child 1 the submit
        // button.
        ViewGroup form = (ViewGroup) activity.page.getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("changed1");
        form.getChildAt(1).performClick();
        // The form goes GONE when showPanel switches to the account panel, which is what a
        // successful reset shows.
        Host.await(() -> form.getVisibility() == View.GONE);
        ViewGroup panel = (ViewGroup) activity.page.getChildAt(1);
        System.out.println("reset password: " + ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < panel.getChildCount(); i++) {
            System.out.println("  " + ((TextView) panel.getChildAt(i)).getText());
        }
    }
}
