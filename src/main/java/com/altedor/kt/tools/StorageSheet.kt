/*
 * Opens SharedPreferences by name and mode for PropertiesSheet and adds string-set access through
 * mPrefs.
 */
package com.altedor.kt.tools

import android.content.Context

import com.altedor.tools.PropertiesSheet

open class StorageSheet(context: Context, name: String, mode: Int) :
    PropertiesSheet(context.getSharedPreferences(name, mode)) {


    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    fun put(name: String, values: Set<String>) = mPrefs.edit().putStringSet(name, values).commit()

    fun getSet(name: String, values: Set<String>) = mPrefs.getStringSet(name, values)

    fun getSet(name: String) = mPrefs.getStringSet(name, null)

    fun getSetOrEmpty(name: String) =
        mPrefs.getStringSet(name, mutableSetOf<String>()) as Set<String>
}
