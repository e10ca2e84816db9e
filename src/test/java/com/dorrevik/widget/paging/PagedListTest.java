/*
 * Checks a paging adapter against the servers that Host.install starts before each test. The
 * anonymous adapter subclass builds every page URL from the mutable server and pageShift fields,
 * so a test can make the next request fail or go to an unreachable host and then restore it. Both
 * the adapter's error listener and its onLoadError override append to errors, which is how
 * failures are counted. The load helper clicks a listener, waits on the main looper until
 * adapter.loading is false, and then checks how many items have accumulated.
 */
package com.dorrevik.widget.paging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dorrevik.to.ResTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.jalrito.memories.Host;

@RunWith(RobolectricTestRunner.class)
public class PagedListTest {
    /**
     * Collects messages from two sources: network failures arrive through the constructor's
     * listener as the exception message, and server-reported failures arrive through onLoadError
     * as "code message".
     */
    private final List<String> errors = new ArrayList<>();
    /**
     * Not final, because the retry test points it at port 1 on loopback to force a connection
     * failure and then puts it back.
     */
    private String server = "http://account.example:4003/items?page=";
    /**
     * Added to every requested page number; the retry test sets it to -1 so the server answers
     * with an error for that page.
     */
    private int pageShift = 0;

    private final PagedAdapter adapter = new PagedAdapter(RuntimeEnvironment.getApplication(),
            error -> errors.add(error.getMessage())) {
        @Override
        public Uri buildUrl(int pageNumber) {
            // The URL is rebuilt from the current field values on every call, so a change made
            // between loads affects the very next request.
            return Uri.parse(server + (pageNumber + pageShift));
        }

        @Override
        public View createItemView(ResTO res) {
            TextView view = new TextView(context);
            view.setText(res.data.optString("name"));
            return view;
        }

        @Override
        protected void onLoadError(int errCode, String errMsg) {
            // The code and message are joined with one space, so server error code 1 with its
            // message becomes "1 页码无效", the exact string the retry test expects.
            errors.add(errCode + " " + errMsg);
        }
    };

    @Before
    public void setUp() throws Exception {
        Host.install();
    }

    /**
     * Fires the listener, then waits for the load to finish before checking the running item
     * total; count is cumulative over all pages loaded so far.
     */
    private void load(View.OnClickListener how, int count) throws Exception {
        how.onClick(null);
        // Host.await idles the main looper for up to fifteen seconds and returns false if loading
        // never clears, so a hung request fails here rather than blocking.
        assertTrue(Host.await(() -> !adapter.loading));
        assertEquals(count, adapter.items.size());
    }

    @Test
    public void pagesLoadUntilAShortPageEndsTheList() throws Exception {
        load(new MoreListener(adapter), 10);
        // Ten items plus one footer row while more pages may follow: 10 + 1 = 11.
        assertEquals(11, adapter.getCount());
        // Position 9 is the tenth item, and its text comes from the item's "name" field through
        // createItemView.
        assertEquals("物品 10", ((TextView) adapter.getView(9, null, null)).getText().toString());
        // Checked by identity: the row after the last item is the adapter's single footer view,
        // not a new one.
        assertTrue(adapter.getView(10, null, null) == adapter.loadingFooter);
        // While more pages can still come, the footer shows its child at index 1; the error test
        // checks child 2 instead.
        assertEquals(View.VISIBLE, adapter.loadingFooter.getChildAt(1).getVisibility());
        // The second page brings only 5 items (10 + 5 = 15). A page shorter than the first ends
        // the list.
        load(new MoreListener(adapter), 15);
        assertTrue(adapter.isEndReached());
        // Once the end is reached, the count drops the footer row and equals the 15 items.
        assertEquals(15, adapter.getCount());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void serverErrorAndNetworkFailureCanBeRetried() throws Exception {
        pageShift = -1;
        // Called directly rather than through a listener, so the first request carries the shifted
        // page number.
        adapter.loadNextPage();
        // The rejected page produces exactly one entry, through onLoadError.
        assertTrue(Host.await(() -> errors.size() == 1));
        assertEquals("1 页码无效", errors.get(0));
        assertFalse(adapter.loading);
        // After a failure, loading is cleared and the footer switches to its child at index 2,
        // which the retry listener acts on.
        assertEquals(View.VISIBLE, adapter.loadingFooter.getChildAt(2).getVisibility());
        pageShift = 0;
        // With the shift removed, a retry fetches the page that failed, and its 10 items arrive.
        load(new RetryListener(adapter), 10);

        server = "http://127.0.0.1:1/items?page=";
        adapter.loadNextPage();
        // A connection failure goes through the constructor's error listener and is the second
        // entry; loading must still be cleared afterwards, or a retry could not start.
        assertTrue(Host.await(() -> errors.size() == 2));
        assertFalse(adapter.loading);
        server = "http://account.example:4003/items?page=";
        // Retrying after the host is restored fetches the next page and brings the total to 15.
        load(new RetryListener(adapter), 15);
    }
}
