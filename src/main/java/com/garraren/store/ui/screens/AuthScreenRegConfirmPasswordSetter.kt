/*
 * Writes each new text into the held confirm-password state, replacing its earlier value.
 */
package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState

internal class AuthScreenRegConfirmPasswordSetter(private val regConfirmPassword: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        regConfirmPassword.value = text
    }
}
