package com.garraren.store.ui.screens

import androidx.compose.runtime.Composable
import com.garraren.store.viewmodel.AuthViewModel

// ── Settings ──────────────────────────────────────────────────────────────────

/** Settings entry point. Routes straight to [AccountScreen]. */
@Composable
fun SettingsScreen(
    authViewModel: AuthViewModel,
    onNavigateToAuth: () -> Unit,
) {
    // Passes both arguments through unchanged; settings adds no own UI or state here.
    AccountScreen(authViewModel, onNavigateToAuth)
}
