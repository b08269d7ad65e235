package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Initial state for the login email field. */
internal object AuthScreenLoginEmailState : () -> MutableState<String> {
    /**
     * Each call returns a fresh empty state, so callers must remember the result themselves.
     */
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
