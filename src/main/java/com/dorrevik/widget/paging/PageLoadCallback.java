/*
 * Applies one page of server results to a PagedAdapter by appending the items, advancing pageIndex
 * and deciding whether more pages remain. Errors show the footer's error state instead. Every path
 * clears adapter.loading, so loadNextPage can run again.
 */
package com.dorrevik.widget.paging;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;

final class PageLoadCallback implements DataCallback {

	final PagedAdapter adapter;

	PageLoadCallback(PagedAdapter adapter) {
		this.adapter = adapter;
	}
	
	/**
	 * 应用服务器端返回的数据结果.
	 * @param res 服务器端返回的数据结果
	 */
	private void applyPageResult(ResTO res) {
		if (res.message == null && res.code <= 0) {
			adapter.items.addAll(res.getItems());
			adapter.pageIndex++;
			
			// 返回条数不足一页时表示已加载到最后一页
			if (res.getItems().size() != PagedAdapter.getPageSize()) {
				adapter.endReached = true;
			} else {
				adapter.loadingFooter.showMore();
			}
			
			adapter.notifyDataSetChanged();
			adapter.loading = false;
		} else {
			adapter.loadingFooter.showError();
			adapter.onLoadError(res.code, res.message);
			adapter.loading = false;
		}
	}

	@Override
	public final void onFailure(Throwable exception) {
		adapter.loadingFooter.showError();
		if (adapter.listener != null) {
			String msg = exception != null ? exception.getMessage() : "";
			adapter.listener.onError(new Error(msg));
		}
		
		adapter.loading = false;
	}

	@Override
	public final void onSuccess(Object object) {
		ResTO res = (ResTO) object;
		applyPageResult(res);
	}

}
