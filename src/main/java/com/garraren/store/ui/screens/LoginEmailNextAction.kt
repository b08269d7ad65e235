/*
 * Moves focus from the current element to the one below it through the held focus manager.
 */
package com.garraren.store.ui.screens

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager

class LoginEmailNextAction(
    private val focusManager: FocusManager
) : () -> Unit {
    override fun invoke() { focusManager.moveFocus(FocusDirection.Down) }
}
