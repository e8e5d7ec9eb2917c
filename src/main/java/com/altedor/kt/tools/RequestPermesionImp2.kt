package com.altedor.kt.tools

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

/**
 * Constructing an instance runs the check. When permission is already granted, onPermisionOk runs
 * synchronously.
 */
class RequestPermesionImp2(

    val activity: Activity,
    val requestCode: Int,
    val permision: String,
    val onPermisionOk: () -> Unit,
    val userMessageViewCallback: () -> Unit
) {


    init {
        when {
            ContextCompat.checkSelfPermission(
                activity, permision
            ) == PackageManager.PERMISSION_GRANTED -> {
                // permition ok , call on permission ok
                onPermisionOk()
            }
            // On this path, onPermisionOk is not called and no request is made.
            activity.shouldShowRequestPermissionRationale(permision) -> {
                // In an educational UI, explain to the user why your app requires this
                // permission for a specific feature to behave as expected, and what
                // features are disabled if it's declined. In this UI, include a
                // "cancel" or "no thanks" button that lets the user continue
                // using your app without granting the permission.
                userMessageViewCallback()
            }
            else -> {
                // The result arrives in the activity's onRequestPermissionsResult with
                // requestCode, not through onPermisionOk.
                activity.requestPermissions(
                    arrayOf(
                        permision
                    ), requestCode
                )

            }
        }
    }
}
