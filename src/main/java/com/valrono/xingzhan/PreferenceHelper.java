/*
 * Wraps the app's default SharedPreferences under the keys "historyNum", "active" and "username".
 * Setters commit synchronously and return whether the write succeeded; getters fall back to 0 or
 * an empty string.
 */
package com.valrono.xingzhan;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {

	public static boolean setHistoryNum(Context context,int historyNum){
		SharedPreferences.Editor  editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt("historyNum", historyNum);
		// commit writes to disk before returning, so a following getHistoryNum on any thread sees
		// the new value.
		return editor.commit();
	}
	
	public static int getHistoryNum(Context context){
		// Returns 0 when nothing has been stored yet, so the first import starts at index 0.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("historyNum", 0);
	}
	
	public static boolean setActive(Context context,boolean active){
		SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("active", active);
		// The same key is read directly by MainActivity.check.
		return editor.commit();
	}
	
	public static boolean setUsername(Context context,String username){
		SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("username", username);
		return editor.commit();
	}
	
	public static String getUsername(Context context){
		// Returns an empty string until ActivateRunnable has stored a code.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("username", "");
	}
	
}
