/*
 * A StorageSheet over the named preferences file, always opened privately.
 */
package com.altedor.kt.tools

import android.content.Context

class PrivateStorageSheet(context: Context, name: String) : StorageSheet(context, name, Context.MODE_PRIVATE)
