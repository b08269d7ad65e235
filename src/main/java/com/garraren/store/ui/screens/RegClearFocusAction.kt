/*
 * Removes focus from whichever element currently holds it, with no other effect.
 */
package com.garraren.store.ui.screens

import androidx.compose.ui.focus.FocusManager

class RegClearFocusAction(
    private val focusManager: FocusManager
) : () -> Unit {
    override fun invoke() { focusManager.clearFocus() }
}
