package com.dorrevik.android.base.data;

/**
 * 异步数据请求的回调.
 */
public interface DataCallback {

	/**
	 * 请求成功.
	 * @param object 解析后的数据对象
	 */
	void onSuccess(Object object);

	/**
	 * 请求失败 (网络或解析错误).
	 * @param exception 失败原因
	 */
	void onFailure(Throwable exception);
}
