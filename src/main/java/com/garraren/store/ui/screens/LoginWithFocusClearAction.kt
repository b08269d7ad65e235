/*
 * Drops focus first, then logs in with the trimmed email and raw password when both fields are
 * non-blank.
 */
package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.garraren.store.viewmodel.AuthViewModel

class LoginWithFocusClearAction(
    private val focusManager: FocusManager,
    private val authViewModel: AuthViewModel,
    private val loginEmail: MutableState<String>,
    private val loginPassword: MutableState<String>,
    private val localError: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
        // Unlike LoginValidatedAction, a blank field does nothing here: no error is written, and
        // any earlier error stays in place.
        if (readLoginEmail(loginEmail).isNotBlank() && readLoginPassword(loginPassword).isNotBlank()) {
            writeLocalError(localError, null)
            authViewModel.login(readLoginEmail(loginEmail).trim(), readLoginPassword(loginPassword))
        }
    }
}
