package com.garraren.store.ui.screens

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager

/**
 * Same downward focus move as the other handler, kept as its own class instance.
 */
internal class AuthScreenFocusDown8(private val focusManager: FocusManager) : () -> Unit {
    override fun invoke() {
        focusManager.moveFocus(FocusDirection.Down)
    }
}
