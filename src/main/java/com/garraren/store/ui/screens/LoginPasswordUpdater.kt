/*
 * Passes each typed text, together with the held login password state, to writeLoginPassword.
 */
package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState

class LoginPasswordUpdater(
    private val loginPassword: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) { writeLoginPassword(loginPassword, text) }
}
