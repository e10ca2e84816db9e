/*
 * Keeps saved account passwords in one app-private SharedPreferences file, keyed by user name,
 * behind a lazily created shared instance.
 */
package com.dorrevik.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本机保存的账号: 用户名 -> 密码, 存于应用私有的 SharedPreferences.
 */
public final class AccountStorage {

	private static final String PREFS_NAME = "dcn_accounts";

	private static AccountStorage instance;

	private final SharedPreferences prefs;

	private AccountStorage(Context context) {
		// Takes the application context, so the instance does not hold the Activity it was first
		// given.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized AccountStorage getInstance(Context context) {
		if (instance == null) {
			instance = new AccountStorage(context);
		}
		return instance;
	}

	/**
	 * 修改保存的账号密码.
	 */
	public void updatePassword(String userName, String password) {
		// commit writes synchronously. An existing user name is overwritten and a new one is
		// added.
		prefs.edit().putString(userName, password).commit();
	}
}
