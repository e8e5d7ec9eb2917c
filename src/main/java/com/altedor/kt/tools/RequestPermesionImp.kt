package com.altedor.kt.tools

import android.app.Activity
import android.content.pm.PackageManager

import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat

/**
 * Constructing an instance performs the check and may start the request. There is nothing to call
 * afterwards.
 */
class RequestPermesionImp(
    val activity: Activity,
    val requestPermissionLauncher: ActivityResultLauncher<String>,
    val permision: String,
    val userMessageViewCallback: () -> Unit
) {

    init {
        // The branches are checked in order: granted, then rationale, then request. When
        // permission is granted, no callback runs.
        when {
            ContextCompat.checkSelfPermission(
                activity, permision
            ) == PackageManager.PERMISSION_GRANTED -> {
                // permission already granted, nothing to do
            }

            // This branch does not launch the request. The caller must do that after the user
            // responds.
            activity.shouldShowRequestPermissionRationale(permision) -> {
                // In an educational UI, explain to the user why your app requires this
                // permission for a specific feature to behave as expected, and what
                // features are disabled if it's declined. In this UI, include a
                // "cancel" or "no thanks" button that lets the user continue
                // using your app without granting the permission.
                userMessageViewCallback()
            }

            else -> {
                // You can directly ask for the permission.
                // The registered ActivityResultCallback gets the result of this request.

                requestPermissionLauncher.launch(
                    permision
                )
            }
        }
    }

}
