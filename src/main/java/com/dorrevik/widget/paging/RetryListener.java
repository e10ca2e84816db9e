package com.dorrevik.widget.paging;

import android.view.View;

/**
 * 加载失败后点击重试: 重新加载下一页. 服务器返回错误时 PageLoadCallback 不会清除 loading, 这里清除.
 */
final class RetryListener extends MoreListener {

	RetryListener(PagedAdapter adapter) {
		super(adapter);
	}

	@Override
	public void onClick(View v) {
		adapter.loading = false;
		super.onClick(v);
	}
}
