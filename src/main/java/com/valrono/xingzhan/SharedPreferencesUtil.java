/*
 * Static helpers read and write int and boolean values in the private preferences file "Main".
 * Each call looks the file up by name again, so the class itself keeps no state between calls.
 */
package com.valrono.xingzhan;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static final String NAME = "Main";

    /**
     * Returns true once commit has been called and ignores commit's own result. It returns false
     * only if an exception is thrown, for example when value is null and unboxing fails.
     */
    public static Boolean saveInt(Context context, String key, Integer value) {
        try {
            SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(key, value).commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * defaultValue is unboxed for getInt, so a null default throws NullPointerException instead of
     * being returned.
     */
    public static Integer getInt(Context context, String key, Integer defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    public static Boolean saveBoolean(Context context, String key, Boolean value) {
        try {
            SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, value).commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * As with getInt, a null defaultValue fails when it is unboxed, and it is not caught here.
     */
    public static Boolean getBoolean(Context context, String key, Boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }
}
