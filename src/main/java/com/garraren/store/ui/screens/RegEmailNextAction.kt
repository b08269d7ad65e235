/*
 * Asks the focus manager to move focus to the element below the current one.
 */
package com.garraren.store.ui.screens

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager

class RegEmailNextAction(
    private val focusManager: FocusManager
) : () -> Unit {
    override fun invoke() { focusManager.moveFocus(FocusDirection.Down) }
}
