/*
 * Writes each new text into the held password state, replacing its earlier value.
 */
package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState

internal class AuthScreenRegPasswordSetter(private val regPassword: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        regPassword.value = text
    }
}
