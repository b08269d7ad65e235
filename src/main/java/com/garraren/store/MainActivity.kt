package com.garraren.store

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.garraren.store.ui.theme.ARGStoreTheme
import com.garraren.store.viewmodel.AuthViewModel

class MainActivity : ComponentActivity() {

    internal var authViewModelRef: AuthViewModel? = null

    // A sign-in return link waiting for the AuthViewModel, which MainActivityContent hands it to.
    internal var pendingAuthUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pendingAuthUri = authReturnUri(intent)
        setContent {
            ARGStoreTheme {
                MainActivityContent(this)()
            }
        }
    }

    // Fires when the browser sends argstore://auth?token=…&id=…&state=… back to the running app.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val uri = authReturnUri(intent) ?: return
        authViewModelRef?.handleOAuthDeepLink(uri) ?: run { pendingAuthUri = uri }
    }

    private fun authReturnUri(intent: Intent?): Uri? =
        intent?.data?.takeIf { it.scheme == "argstore" && it.host == "auth" }
}
