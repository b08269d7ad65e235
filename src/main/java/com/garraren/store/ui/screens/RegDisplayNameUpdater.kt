/*
 * Passes each new text and the held display-name state to writeRegDisplayName.
 */
package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState

class RegDisplayNameUpdater(
    private val regDisplayName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) { writeRegDisplayName(regDisplayName, text) }
}
