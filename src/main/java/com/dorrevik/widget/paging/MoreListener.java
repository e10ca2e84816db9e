/*
 * A click listener that asks the adapter it was given for its next page, whichever view was
 * clicked.
 */
package com.dorrevik.widget.paging;

import android.view.View;

/**
 * 点击更多: 加载下一页.
 */
class MoreListener implements View.OnClickListener {

	final PagedAdapter adapter;

	MoreListener(PagedAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.loadNextPage();
	}
}
