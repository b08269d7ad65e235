/*
 * Moves focus downward through the focus manager, with the same behaviour as RegEmailNextAction
 * and LoginEmailNextAction.
 */
package com.garraren.store.ui.screens

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager

class RegUsernameNextAction(
    private val focusManager: FocusManager
) : () -> Unit {
    override fun invoke() { focusManager.moveFocus(FocusDirection.Down) }
}
