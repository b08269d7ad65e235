/*
 * Passes each typed text, together with the held login email state, to writeLoginEmail.
 */
package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState

class LoginEmailUpdater(
    private val loginEmail: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) { writeLoginEmail(loginEmail, text) }
}
