/*
 * A list adapter that fills its rows page by page. loadNextPage asks the subclass's buildUrl for
 * the next page URI and runs a UriRequestTask with a PageLoadCallback. That callback appends the
 * items and updates pageIndex, endReached and loading, which are package-private so it can write
 * them. Until endReached is set, one extra last row shows the shared LoadingFooterView, which is
 * wired to RetryListener and MoreListener. Subclasses build each row with createItemView.
 */
package com.dorrevik.widget.paging;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorrevik.CallbackListener;
import com.dorrevik.request.UriRequestTask;
import com.dorrevik.to.ResTO;
import com.dorrevik.util.Util;
import com.dorrevik.widget.footer.LoadingFooterView;

import java.util.ArrayList;
import java.util.List;

public abstract class PagedAdapter extends BaseAdapter {
	protected Context context;
	protected LoadingFooterView loadingFooter;
	protected List items;
	/**
	 * Caches created row views by position, so each row is built once and convertView is not used.
	 */
	private List views;
	protected CallbackListener listener;
	
	/**
	 * Counts the pages already loaded, so the first request asks for page 1.
	 */
	int pageIndex = 0;
	
	boolean endReached = false;
	
	/**
	 * Blocks overlapping requests. It is set in loadNextPage and cleared by PageLoadCallback.
	 */
	boolean loading = false;
	
	public PagedAdapter(Context context, CallbackListener listener) {
		this.context = context;
		this.listener = listener;
		this.items = new ArrayList();
		this.views = new ArrayList();
		
		loadingFooter = new LoadingFooterView(context);
		loadingFooter.setOnRetryListener(new RetryListener(this));
		loadingFooter.setOnMoreListener(new MoreListener(this));
	}
	
	public abstract Uri buildUrl(int pageNumber);
	
	public final boolean isEndReached() {
		return endReached;
	}
	
	protected void onLoadError(int errCode, String errMsg) {
		
	}
	
	public final void loadNextPage() {
		if (!loading) {
			// With no network the footer shows an error and loading stays false, so a later call
			// can try again.
			if (!Util.checkNet(context)) {
				loadingFooter.showError();
			} else {
				loading = true;
				loadingFooter.showLoading();

				Uri uri = buildUrl(pageIndex + 1);
				UriRequestTask task = new UriRequestTask(uri, new PageLoadCallback(this));
				task.execute();
			}
		}
	}

	@Override
	public int getCount() {
		int count = items.size();
		// While more pages may follow, one extra row holds the footer. For example, 10 items with
		// endReached false give 11 rows, and row 10 is the footer.
		if (!endReached) {
			count ++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the stored ResTO.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (!endReached && position == getCount() - 1) {
			view = loadingFooter;
		} else {
			// Reuses the cached view when one exists for this position. Otherwise the view is
			// created from the item and appended to the cache.
			if (views.size() > position) {
				view = (View) views.get(position);
			} else {
				view = createItemView((ResTO)items.get(position));
				views.add(view);
			}
		}
		return view;
	}
	
	private ResTO getItemAt(int position) {
		ResTO item = null;
		
		if (items != null && items.size() > position) {
			item = (ResTO)items.get(position);
		}
		
		return item;
	}

	public abstract View createItemView(ResTO res);
	
	static int getPageSize() {
		return 10;
	}
}
