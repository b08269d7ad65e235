/*
 * Shows the signed-in account, with actions to switch, add, sign out or delete it, or a sign-in
 * prompt when no user is present. Every value is collected from an AuthViewModel flow as Compose
 * state, so the screen redraws whenever the view model changes the current user or the account
 * list. Three local flags each open one AlertDialog, drawn after the main column. The dialog
 * callbacks are objects built from their flag and, for the confirm actions, from the view model as
 * well.
 */
package com.garraren.store.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garraren.store.ui.components.GradientButton
import com.garraren.store.ui.components.glassMosaic
import com.garraren.store.ui.theme.cyberTeal
import com.garraren.store.ui.theme.darkSurface
import com.garraren.store.ui.theme.electricPurple
import com.garraren.store.ui.theme.textMuted
import com.garraren.store.ui.theme.textPrimary
import com.garraren.store.ui.theme.textSecondary
import com.garraren.store.viewmodel.AuthViewModel

/**
 * onAddAccountClick serves both the Add account button and, when signed out, the Sign in button,
 * so the caller's handler covers both cases.
 */
@Composable
fun AccountScreen(viewModel: AuthViewModel, onAddAccountClick: () -> Unit) {
    val currentUser by viewModel.currentUser.collectAsState()
    val isLoggedIn by viewModel.isLoggedIn.collectAsState()
    val isAuthSkipped by viewModel.isAuthSkipped.collectAsState()
    val accounts by viewModel.accounts.collectAsState()
    val activeAccountId by viewModel.activeAccountId.collectAsState()
    // remember keeps these dialog flags across recompositions but not after the screen leaves
    // composition, so every dialog starts closed on return.
    val showAccountSwitcher = remember { mutableStateOf(false) }
    val showLogoutDialog = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    // The user is copied into a plain val so the null check below can smart-cast it; a delegated
    // property cannot be smart-cast.
    val user = currentUser

    // The generous top and bottom padding keeps the first and last items away from the screen
    // edges while scrolling.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(start = 20.dp, end = 20.dp, top = 48.dp, bottom = 100.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Account", color = textPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)

        // Both conditions are required: with isLoggedIn true but no user loaded yet, the
        // signed-out branch is still shown.
        if (isLoggedIn && user != null) {
            Column(modifier = Modifier.fillMaxWidth().glassMosaic().padding(16.dp)) {
                Text(user.displayName, color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text("@${user.username}", color = cyberTeal, fontSize = 14.sp)
                Text(user.email, color = textSecondary, fontSize = 14.sp)
            }
            // The three buttons differ only in background color; Switch uses GradientButton's
            // default.
            GradientButton("Switch account", { showAccountSwitcher.value = true }, Modifier.fillMaxWidth())
            GradientButton("Add account", onAddAccountClick, Modifier.fillMaxWidth(), backgroundColor = electricPurple)
            GradientButton("Sign out", { showLogoutDialog.value = true }, Modifier.fillMaxWidth(), backgroundColor = darkSurface)
            // Deletion is a muted text button, and it opens a confirmation dialog rather than
            // acting at once.
            TextButton(onClick = { showDeleteDialog.value = true }, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                Text("Delete account", color = textMuted)
            }
        } else {
            // The wording separates a user who chose to browse without an account from one who is
            // signed out; both get the same Sign in button.
            Text(
                if (isAuthSkipped) "Browsing without an account" else "You are not signed in",
                color = textSecondary,
                fontSize = 16.sp
            )
            GradientButton("Sign in", onAddAccountClick, Modifier.fillMaxWidth())
        }
    }

    // AlertDialog opens in its own window, so placing the dialogs after the Column does not affect
    // the column's layout.
    if (showAccountSwitcher.value) {
        AlertDialog(
            onDismissRequest = HideAccountSwitcher(showAccountSwitcher),
            title = { Text("Choose account") },
            text = {
                Column {
                    // An empty accounts list leaves the dialog with only its title and Close
                    // button.
                    accounts.forEach { account ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(onClick = SwitchAccountAndHide(viewModel, account, showAccountSwitcher))
                                .padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(account.displayName, color = textPrimary)
                                Text(account.email, color = textSecondary, fontSize = 13.sp)
                            }
                            // The check compares ids against activeAccountId, not against the
                            // currentUser shown on the card.
                            if (account.id == activeAccountId) {
                                Icon(Icons.Default.Check, contentDescription = "Active", tint = cyberTeal)
                            }
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = HideAccountSwitcher(showAccountSwitcher)) { Text("Close") }
            }
        )
    }

    // Tapping outside the dialog and pressing Cancel share the same hide action; only the confirm
    // button passes the view model on.
    if (showLogoutDialog.value) {
        AlertDialog(
            onDismissRequest = HideLogoutDialog(showLogoutDialog),
            title = { Text("Sign out?") },
            text = { Text("You will be signed out of this account on this device.") },
            confirmButton = {
                TextButton(onClick = ConfirmLogout(viewModel, showLogoutDialog)) { Text("Yes, sign out") }
            },
            dismissButton = {
                TextButton(onClick = HideLogoutDialog(showLogoutDialog)) { Text("Cancel") }
            }
        )
    }

    // Follows the same pattern as sign-out, with its own flag and its own confirm action.
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = HideDeleteDialog(showDeleteDialog),
            title = { Text("Delete account?") },
            text = { Text("This permanently deletes your account and cannot be undone.") },
            confirmButton = {
                TextButton(onClick = ConfirmDeleteAccount(viewModel, showDeleteDialog)) { Text("Yes, delete") }
            },
            dismissButton = {
                TextButton(onClick = HideDeleteDialog(showDeleteDialog)) { Text("Cancel") }
            }
        )
    }
}
