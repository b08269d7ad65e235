/*
 * Hands each new text, with the held email state, to writeRegEmail.
 */
package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState

class RegEmailUpdater(
    private val regEmail: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) { writeRegEmail(regEmail, text) }
}
