package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState
import com.garraren.store.viewmodel.AuthViewModel

class LoginValidatedAction(
    private val authViewModel: AuthViewModel,
    private val localErrorDelegate: MutableState<String?>,
    private val loginEmailDelegate: MutableState<String>,
    private val loginPasswordDelegate: MutableState<String>
) : () -> Unit {
    /**
     * The error is cleared up front so a stale message never outlives a new attempt.
     */
    override fun invoke() {
        writeLocalError(localErrorDelegate, null)
        if (readLoginEmail(loginEmailDelegate).isNotBlank() && readLoginPassword(loginPasswordDelegate).isNotBlank()) {
            // Only the email is trimmed; spaces inside the password are kept.
            authViewModel.login(readLoginEmail(loginEmailDelegate).trim(), readLoginPassword(loginPasswordDelegate))
        } else {
            writeLocalError(localErrorDelegate, "Please fill in all fields")
        }
    }
}
