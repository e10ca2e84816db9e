/*
 * A centered row holding a progress bar, a more button and a retry button; show keeps only one of
 * them visible, and the row starts in the loading state. The two listener setters only attach
 * handlers to the buttons. The owner decides what a click does and which state follows.
 */
package com.dorrevik.widget.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 分页列表的底部行: 加载中 (进度条), 更多 (按钮) 或出错 (重试按钮), 同一时间只显示一种状态.
 */
public class LoadingFooterView extends LinearLayout {

	final ProgressBar loadingView;
	final Button moreButton;
	final Button retryButton;

	public LoadingFooterView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		loadingView = new ProgressBar(context);
		moreButton = new Button(context);
		moreButton.setText("更多");
		retryButton = new Button(context);
		retryButton.setText("加载失败, 点击重试");
		// Added in this order, so the more button is child 1, which ExampleRun clicks by that
		// index.
		addView(loadingView);
		addView(moreButton);
		addView(retryButton);
		showLoading();
	}

	public void setOnRetryListener(View.OnClickListener listener) {
		retryButton.setOnClickListener(listener);
	}

	public void setOnMoreListener(View.OnClickListener listener) {
		moreButton.setOnClickListener(listener);
	}

	public void showLoading() {
		show(loadingView);
	}

	public void showMore() {
		show(moreButton);
	}

	public void showError() {
		show(retryButton);
	}

	private void show(View state) {
		loadingView.setVisibility(state == loadingView ? VISIBLE : GONE);
		moreButton.setVisibility(state == moreButton ? VISIBLE : GONE);
		retryButton.setVisibility(state == retryButton ? VISIBLE : GONE);
	}
}
