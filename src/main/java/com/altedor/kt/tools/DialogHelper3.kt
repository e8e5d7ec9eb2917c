/*
 * Inflates a layout into an AlertDialog and lets the caller wire up the view and dialog once
 * through onInit. The caller can then show the dialog and dismiss it, optionally running a stored
 * ok callback first.
 */
package com.altedor.kt.tools

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View

class DialogHelper3(context: Context, resId: Int, onInit: ((view: View, dialog: AlertDialog) -> Unit)? = null) {
    val view: View = LayoutInflater.from(context).inflate(resId, null)
    private val dialog: AlertDialog

    private var onok: (dialog: AlertDialog) -> Unit = {}


    init {
        val b = AlertDialog.Builder(context)
        b.setView(view)
        dialog = b.create()

        if (onInit != null) {
            onInit(view, dialog)
        }
    }

    fun show() {
        dialog.show()
    }

    fun setOnOk(onOk: (dialog: AlertDialog) -> Unit) {
        onok = onOk
    }

    /**
     * The ok callback runs before the dialog closes; it does nothing until setOnOk replaces it.
     */
    fun dismiss(callOnOk: Boolean = false) {
        if (callOnOk) onok(dialog)
        dialog.dismiss()
    }
}
