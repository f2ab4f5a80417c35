package com.valrono.xingzhan;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static final String NAME = "Main";

    public static Boolean saveInt(Context context, String key, Integer value) {
        try {
            SharedPreferences settings = context.getSharedPreferences(NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(key, value.intValue()).commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Integer getInt(Context context, String key, Integer defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(NAME, 0);
        return Integer.valueOf(settings.getInt(key, defaultValue.intValue()));
    }

    public static Boolean saveBoolean(Context context, String key, Boolean value) {
        try {
            SharedPreferences settings = context.getSharedPreferences(NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, value.booleanValue()).commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Boolean getBoolean(Context context, String key, Boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(NAME, 0);
        return Boolean.valueOf(settings.getBoolean(key, defaultValue.booleanValue()));
    }
}
