/*
 * Reads and writes single values in the app-private SharedPreferences file named prefs, reached
 * through ApplicationLoader.applicationContext, which must be set before any call. Each method
 * looks up the preferences again, and each put commits on its own.
 */
package org.telegram.membergir.api;

import android.content.Context;

import org.telegram.messenger.ApplicationLoader;

public class Prefs {

    private static String prefsName = "prefs";

    /**
     * Like the other getters, returns defaultVal when the key is absent and throws
     * ClassCastException when the key holds a value of another type.
     */
    public static int getInt(String key, int defaultVal) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        return ApplicationLoader.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, defaultVal);
    }

    public static long getLong(String key, long defaultVal) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        return ApplicationLoader.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key, defaultVal);
    }

    /**
     * The Boolean default is unboxed for SharedPreferences, so a null defaultVal throws
     * NullPointerException.
     */
    public static Boolean getBoolean(String key, Boolean defaultVal) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        return ApplicationLoader.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, defaultVal);
    }

    /**
     * Unlike the other getters, this one accepts a null defaultVal and returns it when the key is
     * absent.
     */
    public static String getString(String key, String defaultVal) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        return ApplicationLoader.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultVal);
    }

    public static void putInt(String key, int value) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        // commit writes to disk synchronously and blocks the calling thread; its success result is
        // dropped, so a failed write goes unnoticed.
        ApplicationLoader.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static void putLong(String key, long value) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        ApplicationLoader.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    public static void putBoolean(String key, Boolean value) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        // A null value throws NullPointerException when it is unboxed.
        ApplicationLoader.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static void putString(String key, String value) {
        try {
            AppUtils.checkpoint(String.valueOf(1));
        } catch (Exception e) {
            AppUtils.checkpoint(String.valueOf(1));
        } finally {
            AppUtils.checkpoint(String.valueOf(1));
        }
        // Passing null as value removes the key, as SharedPreferences treats a null string.
        ApplicationLoader.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

}
