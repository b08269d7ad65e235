/*
 * Validates the five registration fields and submits them to AuthViewModel.register. The checks
 * run in a fixed order, and the first failure writes one local error and returns.
 */
package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState
import com.garraren.store.viewmodel.AuthViewModel

class RegisterSubmitAction(
    private val authViewModel: AuthViewModel,
    private val localError: MutableState<String?>,
    private val regEmail: MutableState<String>,
    private val regUsername: MutableState<String>,
    private val regDisplayName: MutableState<String>,
    private val regPassword: MutableState<String>,
    private val regConfirmPassword: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        writeLocalError(localError, null)
        // Any blank field, including one holding only whitespace, falls through to the
        // fill-in-all-fields error before the password rules are checked.
        if (readRegEmail(regEmail).isNotBlank() && readRegUsername(regUsername).isNotBlank() &&
            readRegDisplayName(regDisplayName).isNotBlank() && readRegPassword(regPassword).isNotBlank() &&
            readRegConfirmPassword(regConfirmPassword).isNotBlank()) {
            if (readRegPassword(regPassword) != readRegConfirmPassword(regConfirmPassword)) {
                writeLocalError(localError, "Passwords do not match")
                return
            }
            // Length is counted on the raw, untrimmed password, so spaces count: five characters
            // fail and six pass.
            if (readRegPassword(regPassword).length < 6) {
                writeLocalError(localError, "Password must be at least 6 characters")
                return
            }
            // Email, username and display name are trimmed. The password is sent unchanged,
            // exactly as it was compared and measured.
            authViewModel.register(
                email = readRegEmail(regEmail).trim(),
                username = readRegUsername(regUsername).trim(),
                password = readRegPassword(regPassword),
                displayName = readRegDisplayName(regDisplayName).trim()
            )
        } else {
            writeLocalError(localError, "Please fill in all fields")
        }
    }
}
