/*
 * Callback for confirming account deletion: it hides the delete dialog first, then asks the view
 * model to delete the account and discards the success flag.
 */
package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState
import com.garraren.store.viewmodel.AuthViewModel

internal class ConfirmDeleteAccount(
    private val authViewModel: AuthViewModel,
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = false
        authViewModel.deleteAccount(IgnoreDeleteResult)
    }
}
