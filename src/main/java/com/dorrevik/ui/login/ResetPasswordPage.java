/*
 * Shows a form (password field, submit button, error line, spinner) and an account panel (display
 * name, password, binding text), and showPanel keeps only one of them visible. submit checks the
 * field, disables the button and shows the spinner. It then sends the user name and new password
 * as query parameters through a UriRequestTask, whose ResetPasswordCallback receives this page and
 * the password. The views and the hide, show and finish methods are package-visible, so other
 * classes in this package, such as that callback, can update the page.
 */
package com.dorrevik.ui.login;

import android.content.Context;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrevik.CallbackListener;
import com.dorrevik.request.UriRequestTask;

/**
 * 修改密码页面: 输入新密码的表单, 提交后向账号服务器发送重置请求 (结果由 ResetPasswordCallback 处理);
 * 成功后显示账号面板 (显示名, 密码, 绑定信息).
 */
public class ResetPasswordPage extends FrameLayout {

	/**
	 * 账号服务器的重置密码地址.
	 */
	static final String RESET_URL = "http://account.example:4003/reset";

	/**
	 * 当前账号.
	 */
	public static class Account {
		/**
		 * The fields are public and not final, so the page's Account can be changed in place.
		 */
		public String userName;
		public String displayName;
		public String password;
		public String bindInfo;

		public Account(String userName, String displayName, String password, String bindInfo) {
			this.userName = userName;
			this.displayName = displayName;
			this.password = password;
			this.bindInfo = bindInfo;
		}
	}

	final Context context;
	final Account account;
	final CallbackListener listener;

	final LinearLayout formPanel;
	final EditText newPasswordEdit;
	final Button submitButton;
	final TextView errorText;
	final ProgressBar loadingView;

	final LinearLayout accountPanel;
	final TextView displayNameText;
	final TextView passwordText;
	final TextView bindText;

	public ResetPasswordPage(Context context, Account account, CallbackListener listener) {
		super(context);
		this.context = context;
		this.account = account;
		this.listener = listener;

		formPanel = new LinearLayout(context);
		formPanel.setOrientation(LinearLayout.VERTICAL);
		newPasswordEdit = new EditText(context);
		newPasswordEdit.setHint("新密码");
		// Text input with the password variation, so the typed characters are masked.
		newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		submitButton = new Button(context);
		submitButton.setText("确定");
		// submit disables this button, so taps are blocked until finishReset enables it again.
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		errorText = new TextView(context);
		loadingView = new ProgressBar(context);
		// Added in this order; ExampleRun reaches the field and the button as children 0 and 1.
		formPanel.addView(newPasswordEdit);
		formPanel.addView(submitButton);
		formPanel.addView(errorText);
		formPanel.addView(loadingView);

		accountPanel = new LinearLayout(context);
		accountPanel.setOrientation(LinearLayout.VERTICAL);
		displayNameText = new TextView(context);
		passwordText = new TextView(context);
		bindText = new TextView(context);
		accountPanel.addView(displayNameText);
		accountPanel.addView(passwordText);
		accountPanel.addView(bindText);

		// The form is child 0 and the account panel child 1 of this frame, and ExampleRun reads
		// them by those indexes.
		addView(formPanel);
		addView(accountPanel);
		// The start state has no error, no spinner and the form shown.
		errorText.setVisibility(GONE);
		hideLoading();
		showPanel(formPanel);
	}

	/**
	 * 提交新密码; 为空时提示错误, 不发送请求.
	 */
	void submit() {
		String newPassword = newPasswordEdit.getText().toString();
		// An empty field stops here: the error is shown, no request is sent, and the button stays
		// enabled.
		if (TextUtils.isEmpty(newPassword)) {
			showError("新密码不能为空");
			return;
		}
		// Clears an earlier error before the new attempt.
		errorText.setVisibility(GONE);
		submitButton.setEnabled(false);
		loadingView.setVisibility(VISIBLE);
		// appendQueryParameter encodes each value, so a password such as a&b=c arrives as one
		// parameter instead of splitting the query.
		Uri uri = Uri.parse(RESET_URL).buildUpon()
				.appendQueryParameter("user", account.userName)
				.appendQueryParameter("password", newPassword)
				.build();
		// The new password is handed over together with the page, so the callback does not read a
		// field that may be edited before the answer arrives.
		new UriRequestTask(uri, new ResetPasswordCallback(this, newPassword)).execute();
	}

	void hideLoading() {
		loadingView.setVisibility(GONE);
	}

	void showPanel(View panel) {
		// Panels are compared by identity, so a view other than the two panels hides both.
		formPanel.setVisibility(panel == formPanel ? VISIBLE : GONE);
		accountPanel.setVisibility(panel == accountPanel ? VISIBLE : GONE);
	}

	void showError(String message) {
		errorText.setText(message);
		errorText.setVisibility(VISIBLE);
	}

	/**
	 * 请求结束, 可再次提交.
	 */
	void finishReset() {
		submitButton.setEnabled(true);
	}
}
