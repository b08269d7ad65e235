package com.garraren.store.download

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller

/**
 * Receives PackageInstaller's answer to a committed session and hands the outcome to
 * [onInstallResult], which DownloadManager sets before committing.
 */
class InstallReceiver : BroadcastReceiver() {

    companion object {
        var onInstallResult: ((Boolean, String) -> Unit)? = null
    }

    override fun onReceive(context: Context, intent: Intent) {
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: ""
        when (status) {
            // The installer needs the user's confirmation: show its screen; the final answer
            // arrives in a later broadcast.
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                @Suppress("DEPRECATION")
                val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
                context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            PackageInstaller.STATUS_SUCCESS -> onInstallResult?.invoke(true, message)
            else -> onInstallResult?.invoke(false, message.ifEmpty { "Installation failed" })
        }
    }
}
