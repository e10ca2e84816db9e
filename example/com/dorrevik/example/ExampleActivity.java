/*
 * Builds a screen that stacks a password-change page for one fixed account above a list whose rows
 * come from a paged adapter. The page and the adapter report request errors to one listener, which
 * only logs them. onCreate creates both, places them in a vertical layout and sets that as the
 * content, and only then asks the adapter for its first page.
 */
package com.dorrevik.example;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.CallbackListener;
import com.dorrevik.to.ResTO;
import com.dorrevik.ui.login.ResetPasswordPage;
import com.dorrevik.widget.paging.PagedAdapter;

/**
 * Example of the com.dorrevik library: a change-password page for a saved account above a paged
 * list of the account server's items.
 */
public class ExampleActivity extends Activity {
    /**
     * Kept in fields so that ExampleRun can reach the page's form and the adapter's rows once
     * setup is done.
     */
    ResetPasswordPage page;
    ItemAdapter adapter;

    static class ItemAdapter extends PagedAdapter {
        ItemAdapter(Activity activity, CallbackListener listener) {
            super(activity, listener);
        }

        @Override
        public Uri buildUrl(int pageNumber) {
            // The page number goes into the page query parameter, so asking for page 2 gives a
            // query ending in page=2.
            return Uri.parse("http://account.example:4003/items?page=" + pageNumber);
        }

        @Override
        public View createItemView(ResTO res) {
            TextView view = new TextView(context);
            // optString does not throw when an item has no name field.
            view.setText(res.data.optString("name"));
            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One listener is shared by the page and the adapter.
        CallbackListener listener = error -> Log.e("Example", "error: " + error.getMessage());
        page = new ResetPasswordPage(this, new ResetPasswordPage.Account("player1", "勇者", "secret1", null), listener);
        adapter = new ItemAdapter(this, listener);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(page);
        root.addView(list);
        setContentView(root);
        // Runs last, after the adapter is set on the list and the layout is the content view.
        adapter.loadNextPage();
    }
}
