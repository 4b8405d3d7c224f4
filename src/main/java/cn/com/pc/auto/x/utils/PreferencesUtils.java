/*
 * Reads and writes single boolean, long, String and int values in named private SharedPreferences
 * files, with the overload chosen by the value's type, and clears a whole file. Setters and
 * getters skip storage when the context is null, and getters then return the default;
 * clearPreference has no such check.
 */
package cn.com.pc.auto.x.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    /**
     * Writes use apply, which updates the in-memory map at once and saves to disk in the
     * background. A read right after sees the new value, but a crash before the save can lose it.
     */
    public static void setPreferences(Context context,
                                      String fileName, String key, boolean value) {
        if (context!=null) {
            SharedPreferences sp = context.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    public static void setPreferences(Context context,
                                      String fileName, String key, long value) {
        if (context!=null) {
            SharedPreferences sp = context.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    /**
     * Putting a null String value removes the key, so a later getPreference returns its default.
     */
    public static void setPreferences(Context context,
                                      String fileName, String key, String value) {
        if (context!=null){
            SharedPreferences sp = context.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public static void setPreferences(Context context,
                                      String fileName, String key, int value) {
        if (context!=null){
            SharedPreferences sp = context.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    /**
     * The default is returned both for a missing key and for a null context. Reading a key stored
     * with another type throws ClassCastException.
     */
    public static String getPreference(Context context,
                                       String fileName, String key, String defValue) {
        if (context == null)
            return defValue;
        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static boolean getPreference(Context context,
                                        String fileName, String key, boolean defValue) {
        if (context == null)
            return defValue;
        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    /**
     * The overload is picked by the default's static type, so getPreference(ctx, f, k, 0) calls
     * the int version and throws ClassCastException on a key written as long; pass 0L instead.
     */
    public static long getPreference(Context context,
                                     String fileName, String key, long defValue) {
        if (context == null)
            return defValue;
        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return sp.getLong(key, defValue);
    }

    public static int getPreference(Context context,
                                    String fileName, String key, int defValue) {
        if (context == null)
            return defValue;
        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    /**
     * Removes every key in the file. Unlike the methods above, a null context throws
     * NullPointerException here.
     */
    public static void clearPreference(Context context, String fileName) {
        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }

}
