/*
 * Saves and reads the login user id, password and checkbox state in a private SharedPreferences
 * file named after the package plus "_userinfo". Each getter reads the file again and returns ""
 * or false when nothing was saved.
 */
package com.almera.pandian;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfo {
	Context context;
	public UserInfo(Context context)
	{
		this.context=context;
	}
	private SharedPreferences getShareUserPreferences() {
		return context.getSharedPreferences(
				context.getPackageName() + "_userinfo", Context.MODE_PRIVATE);
	}
	public void save(String userid,String password,boolean isChecked) {
		SharedPreferences userPreferences = getShareUserPreferences();
		SharedPreferences.Editor editor = userPreferences.edit();
		editor.putString("userid", userid);
		editor.putString("password", password);
		editor.putBoolean("ischecked", isChecked);
		// commit writes the three values together before returning.
		editor.commit();
	}
	public String getUserid() {
		return getShareUserPreferences().getString(
				"userid", "");
	}
	public String getPassword() {
		return getShareUserPreferences().getString("password", "");
	}
	public boolean getIsChecked() {
		return getShareUserPreferences().getBoolean("ischecked", false);
	}
}
