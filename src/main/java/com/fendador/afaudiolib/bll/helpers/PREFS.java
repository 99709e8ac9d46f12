/*
 * Static wrappers around the app's default SharedPreferences, fetched anew from ApplicationBase's
 * context on every call. Each writer opens an editor, changes one entry or a batch and calls
 * apply, which returns before the data reaches disk; only reset uses commit, which waits. Integer
 * lists are stored as string sets, so both list kinds lose order and duplicates.
 */
package com.fendador.afaudiolib.bll.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fendador.afaudiolib.bll.app.ApplicationBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Helper for accessing / modifying application's preferences.
 */
public final class PREFS {

    public static SharedPreferences getPrefs() {
        Context ctx = ApplicationBase.getAppContext();
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Uses apply, so the removal shows in this process's preferences at once but is written to
     * disk later.
     */
    public static void remove(String prefKey) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(prefKey);
        edit.apply();
    }

    public static void reset() {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        // Removes every key, not only the ones this class wrote, and commit writes them
        // synchronously.
        edit.clear();
        edit.commit();
    }

    public static boolean contains(String prefKey) {
        SharedPreferences prefs = getPrefs();
        return prefs.contains(prefKey);
    }

    public static void putBatchStrings(HashMap<String, String> stringMap) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        for (Map.Entry<String, String> entry : stringMap.entrySet()) {
            // Keys that are empty or only whitespace are skipped; values are trimmed, but keys are
            // stored as given, so " vol " keeps its spaces.
            if (!"".equals(entry.getKey().trim()))
                edit.putString(entry.getKey(), entry.getValue().trim());
        }
        edit.apply();
    }

    public static void putStringSet(String prefKey, ArrayList<String> prefValues) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        // Passing through a HashSet drops duplicate strings and their order.
        edit.putStringSet(prefKey, new HashSet<>(prefValues));
        edit.apply();
    }

    public static ArrayList<String> getStringSet(String prefKey, ArrayList<String> defValue) {
        SharedPreferences prefs = getPrefs();
        if (defValue == null)
            defValue = new ArrayList<>();
        // The default is returned only when the key is absent; the order of the returned list
        // follows the stored set and is not defined.
        return new ArrayList<>(prefs.getStringSet(prefKey, new HashSet<>(defValue)));
    }

    public static ArrayList<Integer> getIntegerSet(String prefKey, ArrayList<Integer> defValue) {
        ArrayList<String> stringSet = getStringSet(prefKey, new ArrayList<String>());
        // A key that was never stored gives a copy of the default, or an empty list without one.
        ArrayList<Integer> intSet = (defValue != null && !contains(prefKey)) ? new ArrayList<>(defValue) : new ArrayList<Integer>();
        if (stringSet != null && stringSet.size() > 0) {
            for (String vals : stringSet) {
                // Each stored entry must parse as an int, or Integer.valueOf throws
                // NumberFormatException.
                int i = Integer.valueOf(vals);
                // Values already present are skipped, so the result holds each number once.
                if (!intSet.contains(i))
                    intSet.add(i);
            }
        }
        return intSet;
    }

    public static void putIntegerSet(String prefKey, ArrayList<Integer> prefValues) {
        ArrayList<String> stringSet = new ArrayList<>();
        for (Integer i : prefValues) {
            // Duplicates are dropped before storing, so [3, 3, 5] is saved as the strings 3 and 5.
            if (!stringSet.contains(String.valueOf(i.intValue())))
                stringSet.add(String.valueOf(i.intValue()));
        }
        // An empty list writes nothing, so the previous value under the key stays in place.
        if (stringSet.size() > 0)
            putStringSet(prefKey, stringSet);
    }

    public static void putString(String prefKey, String prefVal) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(prefKey, prefVal);
        edit.apply();
    }

    public static String getString(String prefKey, String defValue) {
        return getPrefs().getString(prefKey, defValue);
    }

    public static int getInt(String prefKey, int defValue) {
        return getPrefs().getInt(prefKey, defValue);
    }

    public static void putInt(String prefKey, int prefVal) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(prefKey, prefVal);
        edit.apply();
    }

    public static long getLong(String prefKey, int defValue) {
        return getPrefs().getLong(prefKey, defValue);
    }

    public static void putLong(String prefKey, long prefVal) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(prefKey, prefVal);
        edit.apply();
    }

    public static boolean getBoolean(String prefKey, boolean defValue) {
        return getPrefs().getBoolean(prefKey, defValue);
    }

    public static void putBoolean(String prefKey, boolean prefVal) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(prefKey, prefVal);
        edit.apply();
    }

    public static float getFloat(String prefKey, float defValue) {
        return getPrefs().getFloat(prefKey, defValue);
    }

    public static void putFloat(String prefKey, float prefVal) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat(prefKey, prefVal);
        edit.apply();
    }

    public static void putDouble(String prefKey, double prefVal) {
        // The value is narrowed to float, so precision is lost and values beyond the float range
        // become infinity: 1e40 is stored as Infinity. Read it back with getFloat.
        putFloat(prefKey, (float) prefVal);
    }

}
