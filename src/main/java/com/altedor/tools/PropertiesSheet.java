/*
 * Reads and writes string values by key in the SharedPreferences it is given; each put is its own
 * edit and commit, so writes are never batched.
 */
package com.altedor.tools;

import android.content.SharedPreferences;

public class PropertiesSheet {

    protected final SharedPreferences mPrefs;

    public PropertiesSheet(SharedPreferences prefs) {
        this.mPrefs = prefs;
    }

    public String get(String name, String defaultValue) {
        return mPrefs.getString(name, defaultValue);
    }

    /**
     * commit() writes synchronously and returns whether the write succeeded.
     */
    public boolean put(String name, String value) {
        return mPrefs.edit().putString(name, value).commit();
    }
}
