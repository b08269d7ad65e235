/*
 * Clears any earlier local error first. If both fields hold non-blank text, it calls
 * AuthViewModel.login with the trimmed email and the untrimmed password; otherwise it writes the
 * fill-in-all-fields message.
 */
package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState
import com.garraren.store.viewmodel.AuthViewModel

class LoginValidatedAction(
    private val authViewModel: AuthViewModel,
    private val localError: MutableState<String?>,
    private val loginEmail: MutableState<String>,
    private val loginPassword: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        writeLocalError(localError, null)
        if (readLoginEmail(loginEmail).isNotBlank() && readLoginPassword(loginPassword).isNotBlank()) {
            authViewModel.login(readLoginEmail(loginEmail).trim(), readLoginPassword(loginPassword))
        } else {
            writeLocalError(localError, "Please fill in all fields")
        }
    }
}
