package com.telvitor.bodyguards.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvitor.bodyguards.entity.User;

/**
 * The user saved at sign-in, in the settings file "user": user_id (int), phone, password and
 * sign_key.
 */
public class LoginUtils {

	private static final String SHARED_NAME = "user";
	private static final String EXTRA_SIGN_KEY = "sign_key";

	/** The saved user; its fields stay empty when nobody has signed in. */
	public static User getUser(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_NAME,
				Context.MODE_PRIVATE);
		User user = new User();
		user.setUser_id(sp.getInt(User.EXTRA_USER_ID, 0));
		user.setMobile(sp.getString(User.EXTRA_PHONE, null));
		user.setPassword(sp.getString(User.EXTRA_PASSWORD, null));
		user.setSign_key(sp.getString(EXTRA_SIGN_KEY, null));
		return user;
	}
}
