package org.telegram.membergir.api;

import android.content.Context;

import org.telegram.messenger.ApplicationLoader;

public class Prefs {

    private static String prefsName = "prefs";

    public static int getInt2(String key, int defaultVal) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        return ApplicationLoader.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, defaultVal);
    }

    public static long getLong2(String key, long defaultVal) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        return ApplicationLoader.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key, defaultVal);
    }

    public static Boolean getBoolean2(String key, Boolean defaultVal) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        return ApplicationLoader.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, defaultVal);
    }

    public static String getString2(String key, String defaultVal) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        return ApplicationLoader.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultVal);
    }

    public static void putInt2(String key, int value) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        ApplicationLoader.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static void putLong2(String key, long value) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        ApplicationLoader.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static void putBoolean2(String key, Boolean value) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        ApplicationLoader.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static void putString2(String key, String value) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        ApplicationLoader.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

}
