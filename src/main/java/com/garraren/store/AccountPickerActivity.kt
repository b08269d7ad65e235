package com.garraren.store

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import com.garraren.store.data.local.AuthStore
import com.garraren.store.data.local.StoredAccount
import com.garraren.store.data.local.UserInfo
import com.garraren.store.data.remote.ApiService
import com.garraren.store.ui.theme.ARGStoreTheme
import com.garraren.store.ui.theme.cyberTeal
import com.garraren.store.ui.theme.darkSurface
import com.garraren.store.ui.theme.electricPurple
import com.garraren.store.ui.theme.textMuted
import com.garraren.store.ui.theme.textPrimary
import com.garraren.store.ui.theme.textSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Overlay that lets the user pick a saved account or add one via the system
 * browser; the chosen account's token/user is returned via the setResult Intent.
 */
class AccountPickerActivity : ComponentActivity() {

    // Fires when the system browser redirects back to argstore://auth?...
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent with no data URI is ignored, and the picker stays as it was.
        val data = intent.data ?: return
        if (data.scheme != "argstore" || data.host != "auth") return
        handleOAuthReturn(data)
    }

    /**
     * Reads the account fields from the redirect's query parameters, then saves and returns them
     * in a coroutine once the state check passes.
     */
    private fun handleOAuthReturn(data: Uri) {
        // A missing token or id ends the handling with no result set, and nothing is saved.
        val token = data.getQueryParameter("token") ?: return
        val id = data.getQueryParameter("id") ?: return
        // Email and username become empty strings when absent, and display_name falls back to
        // username. For example, ?token=t&id=7&username=sam gives email "" and displayName "sam".
        val email = data.getQueryParameter("email").orEmpty()
        val username = data.getQueryParameter("username").orEmpty()
        val displayName = data.getQueryParameter("display_name") ?: username

        val authStore = AuthStore(this@AccountPickerActivity)
        // The coroutine runs on the main dispatcher, so the setResult and finish calls in
        // returnAccount happen on the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            // Only the return of a sign-in that this app started is taken.
            if (!authStore.takeOAuthState(data.getQueryParameter("state"))) return@launch
            // Saving comes after the state check, so a rejected redirect leaves the store
            // unchanged.
            authStore.saveAuth(
                token,
                UserInfo(id, email, username, displayName)
            )
            returnAccount(token, id, email, username, displayName)
        }
    }

    /**
     * Packs the five fields as string extras under fixed keys, which the caller reads back by the
     * same names. Both the sign-in path and the saved-account path use it.
     */
    private fun returnAccount(token: String, id: String, email: String, username: String, displayName: String) {
        val result = Intent().apply {
            putExtra("token", token)
            putExtra("id", id)
            putExtra("email", email)
            putExtra("username", username)
            putExtra("display_name", displayName)
        }
        // setResult has to come before finish so that the result reaches the caller.
        setResult(RESULT_OK, result)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If we got here via the argstore:// scheme, treat as OAuth return.
        intent?.data?.let { data ->
            if (data.scheme == "argstore" && data.host == "auth") {
                // For a redirect launch the method returns before setContent, so no picker UI is
                // built. The activity ends once returnAccount runs.
                handleOAuthReturn(data)
                return
            }
        }

        // This one AuthStore serves the initial load, account switching and state creation for the
        // sign-in buttons.
        val authStore = AuthStore(this)
        setContent {
            ARGStoreTheme {
                val scope = rememberCoroutineScope()
                // These values live in Compose state, so assigning them in the effect below
                // recomposes the card.
                var accounts by remember { mutableStateOf<List<StoredAccount>>(emptyList()) }
                var activeId by remember { mutableStateOf<String?>(null) }
                // Starts as true so the spinner shows until both reads below have finished.
                var isLoading by remember { mutableStateOf(true) }

                // Keyed on Unit, the effect runs once when the content enters composition. first()
                // takes a single snapshot of each flow, so store changes made while the picker is
                // open are not shown.
                LaunchedEffect(Unit) {
                    accounts = authStore.getAccounts().first()
                    activeId = authStore.getActiveAccountId().first()
                    // isLoading is cleared only after both reads finish, so the list never renders
                    // with a stale activeId.
                    isLoading = false
                }

                // The translucent full-screen box is the backdrop. A tap on it, with no ripple,
                // cancels the picker.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.6f))
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) {
                            // Tapping outside the card cancels the picker.
                            setResult(Activity.RESULT_CANCELED)
                            finish()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // The card's empty click handler consumes taps inside it, so they don't fall
                    // through to the backdrop's cancel handler.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 32.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) { /* swallow taps on the card */ },
                        shape = RoundedCornerShape(20.dp),
                        colors = CardDefaults.cardColors(containerColor = darkSurface)
                    ) {
                        Column(modifier = Modifier.padding(20.dp)) {
                            Text(
                                "Choose Account",
                                color = textPrimary,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                "Select an ARG Store account",
                                color = textSecondary,
                                fontSize = 13.sp
                            )
                            Spacer(Modifier.height(16.dp))

                            // The card shows one of three states: a spinner while loading, a
                            // prompt when no accounts are stored, or the account list.
                            if (isLoading) {
                                Box(
                                    modifier = Modifier.fillMaxWidth(),
                                    contentAlignment = Alignment.Center
                                ) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(32.dp),
                                        color = cyberTeal
                                    )
                                }
                            } else if (accounts.isEmpty()) {
                                Text(
                                    "No accounts. Sign in to continue.",
                                    color = textMuted,
                                    fontSize = 14.sp
                                )
                                Spacer(Modifier.height(12.dp))
                            } else {
                                // A row is marked active when its id equals activeId. When
                                // activeId is null, no row is marked.
                                accounts.forEach { account ->
                                    val isActive = account.id == activeId
                                    AccountRow(
                                        account = account,
                                        isActive = isActive,
                                        onClick = {
                                            scope.launch {
                                                // switchAccount suspends before returnAccount runs,
                                                // so the store's active account is updated before
                                                // the result goes back and the activity finishes.
                                                authStore.switchAccount(account.id)
                                                returnAccount(
                                                    account.token,
                                                    account.id,
                                                    account.email,
                                                    account.username,
                                                    account.displayName
                                                )
                                            }
                                        }
                                    )
                                    // Each row is followed by an 8dp gap, including the last one.
                                    Spacer(Modifier.height(8.dp))
                                }
                            }

                            Spacer(Modifier.height(8.dp))
                            // The sign-in buttons below are shown in every state, even while
                            // loading or with an empty list.
                            Text(
                                "Add account",
                                color = electricPurple,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.padding(bottom = 8.dp)
                            )

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                OutlinedButton(
                                    onClick = {
                                        scope.launch {
                                            // newOAuthState is called inside the coroutine before
                                            // the browser opens. The redirect must bring that
                                            // value back for takeOAuthState to accept it.
                                            startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("${ApiService.baseUrl}/api/auth/google?state=${authStore.newOAuthState()}")
                                                )
                                            )
                                        }
                                    },
                                    modifier = Modifier.weight(1f),
                                    shape = RoundedCornerShape(10.dp)
                                ) { Text("Google") }
                                // This works the same as the Google button, with only the provider
                                // segment of the auth path changed.
                                OutlinedButton(
                                    onClick = {
                                        scope.launch {
                                            startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("${ApiService.baseUrl}/api/auth/discord?state=${authStore.newOAuthState()}")
                                                )
                                            )
                                        }
                                    },
                                    modifier = Modifier.weight(1f),
                                    shape = RoundedCornerShape(10.dp)
                                ) { Text("Discord") }
                            }
                            // Spacing before the Cancel button at the bottom of the card.
                            Spacer(Modifier.height(12.dp))
                            // Cancel ends the picker in the same way as a tap on the backdrop.
                            TextButton(
                                onClick = { setResult(Activity.RESULT_CANCELED); finish() },
                                modifier = Modifier.align(Alignment.End)
                            ) { Text("Cancel") }
                        }
                    }
                }
            }
        }
    }
}
