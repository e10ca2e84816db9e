package com.dorrevik;

/**
 * 接入方的错误回调.
 */
public interface CallbackListener {

	/**
	 * 请求失败时调用.
	 * @param error 错误信息
	 */
	void onError(Error error);
}
