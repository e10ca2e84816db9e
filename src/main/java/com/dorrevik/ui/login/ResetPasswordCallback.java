/*
 * Handles the result of a password-reset request and updates the owning ResetPasswordPage.
 * onSuccess casts the response to ResTO and passes it to handleResetResult, while onFailure shows
 * the generic failure text and forwards the exception to the page's listener. Both paths hide the
 * loading indicator first and call page.finishReset last.
 */
package com.dorrevik.ui.login;

import android.text.TextUtils;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.storage.AccountStorage;
import com.dorrevik.to.ResTO;
import com.dorrevik.util.R;
import com.dorrevik.util.Util;

/**
 * 重置密码异步回调处理, 将根据网络响应结果修改界面展示.
 * 
 */
final class ResetPasswordCallback implements DataCallback {

	/**
	 * 持有的修改密码页面.
	 */
	final ResetPasswordPage page;
	/**
	 * 新密码.
	 */
	private final String newPassword;
	
	/**
	 * 创建回调, 传入修改密码页面和新设置的密码.
	 * @param page 修改密码页面
	 * @param newPassword 新设置的密码
	 */
	ResetPasswordCallback(ResetPasswordPage page, String newPassword) {
		this.page = page;
		this.newPassword = newPassword;
	}

	/**
	 * 处理服务器返回的数据结果.
	 * @param res 服务器端返回的数据对象
	 */
	private void handleResetResult(ResTO res) {
		page.hideLoading();
		
		// Success needs both a null message and a code of zero or less. For example, code 0 with a
		// null message succeeds, code 0 with a message goes to the toast branch, and code 3 with a
		// null message shows the generic failure.
		if (res.message == null && res.code <= 0) {
			// 返回正确结果, 显示修改密码成功的Toast
			Util.showToast(page.context, page.context.getString(R.string.dcn_resetting_success));
            page.showPanel(page.accountPanel);
            
            page.displayNameText.setText(page.account.displayName);
            page.passwordText.setText(newPassword);
            
            // The page's account object and the stored account both receive the new password, so
            // later reads of page.account see the changed value.
            page.account.password = newPassword;
            
            // 若已绑定则显示绑定信息, 否则显示未绑定
            if (!TextUtils.isEmpty(page.account.bindInfo)) {
            	page.bindText.setText(page.account.bindInfo);
            } else {
            	page.bindText.setText(page.context.getString(R.string.dcn_not_bind));
            }
            
            // The stored password is updated by user name.
            AccountStorage.getInstance(page.context).updatePassword(page.account.userName, newPassword);
        } else if (!TextUtils.isEmpty(res.message)) {
        	// 弹出返回的错误信息
        	Util.showToastLong(page.context, res.message);
        } else {
        	// 返回中未带有错误信息, 提示修改失败
        	page.showError(page.context.getString(R.string.dcn_resetting_failed));
        }
		
		page.finishReset();
	}

	@Override
	public final void onFailure(Throwable exception) {
		page.hideLoading();
		page.showError(page.context.getString(R.string.dcn_resetting_failed));
		if (page.listener != null) {
			// A null exception becomes an Error with an empty message.
			String msg = exception != null ? exception.getMessage() : "";
			page.listener.onError(new Error(msg));
		}
		
		page.finishReset();
	}

	@Override
	public final void onSuccess(Object object) {
		// Any object that is not a ResTO throws ClassCastException here, before handleResetResult
		// runs.
		ResTO res = (ResTO) object;
		handleResetResult(res);
	}

}
