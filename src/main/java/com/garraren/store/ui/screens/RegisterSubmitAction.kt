package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState
import com.garraren.store.viewmodel.AuthViewModel

class RegisterSubmitAction(
    private val authViewModel: AuthViewModel,
    private val localErrorDelegate: MutableState<String?>,
    private val regEmailDelegate: MutableState<String>,
    private val regUsernameDelegate: MutableState<String>,
    private val regDisplayNameDelegate: MutableState<String>,
    private val regPasswordDelegate: MutableState<String>,
    private val regConfirmPasswordDelegate: MutableState<String>
) : () -> Unit {
    /**
     * Checks run in order: all fields filled, then passwords matching, then a minimum length of 6,
     * and only the first failure is reported.
     */
    override fun invoke() {
        writeLocalError(localErrorDelegate, null)
        if (readRegEmail(regEmailDelegate).isNotBlank() && readRegUsername(regUsernameDelegate).isNotBlank() &&
            readRegDisplayName(regDisplayNameDelegate).isNotBlank() && readRegPassword(regPasswordDelegate).isNotBlank() &&
            readRegConfirmPassword(regConfirmPasswordDelegate).isNotBlank()) {
            // The comparison uses untrimmed values, so a trailing space in one field counts as a
            // mismatch.
            if (readRegPassword(regPasswordDelegate) != readRegConfirmPassword(regConfirmPasswordDelegate)) {
                writeLocalError(localErrorDelegate, "Passwords do not match")
                return
            }
            // Length counts UTF-16 chars of the untrimmed password, so "abc   " passes at 6.
            if (readRegPassword(regPasswordDelegate).length < 6) {
                writeLocalError(localErrorDelegate, "Password must be at least 6 characters")
                return
            }
            // Email, username and display name are trimmed but the password is sent exactly as
            // typed.
            authViewModel.register(
                email = readRegEmail(regEmailDelegate).trim(),
                username = readRegUsername(regUsernameDelegate).trim(),
                password = readRegPassword(regPasswordDelegate),
                displayName = readRegDisplayName(regDisplayNameDelegate).trim()
            )
        } else {
            writeLocalError(localErrorDelegate, "Please fill in all fields")
        }
    }
}
