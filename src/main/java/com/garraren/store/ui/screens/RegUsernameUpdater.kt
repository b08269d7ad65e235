/*
 * Hands each new text and the held username state to writeRegUsername.
 */
package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState

class RegUsernameUpdater(
    private val regUsername: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) { writeRegUsername(regUsername, text) }
}
