/*
 * Each call asks the held FocusManager to move focus down from the currently focused element.
 */
package com.garraren.store.ui.screens

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager

internal class RegDisplayNameNextAction(private val focusManager: FocusManager) : () -> Unit {
    override fun invoke() {
        focusManager.moveFocus(FocusDirection.Down)
    }
}
