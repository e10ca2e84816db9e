/*
 * Behaves exactly like MoreListener: a retry click loads the next page.
 */
package com.dorrevik.widget.paging;

/**
 * 加载失败后点击重试: 重新加载下一页.
 */
final class RetryListener extends MoreListener {

	RetryListener(PagedAdapter adapter) {
		super(adapter);
	}
}
