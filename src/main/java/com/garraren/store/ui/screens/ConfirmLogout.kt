/*
 * Callback for confirming logout: it closes the logout dialog by clearing its shared visibility
 * state, then asks the view model to log out.
 */
package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState
import com.garraren.store.viewmodel.AuthViewModel

internal class ConfirmLogout(
    private val authViewModel: AuthViewModel,
    private val showLogoutDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showLogoutDialog.value = false
        authViewModel.logout()
    }
}
