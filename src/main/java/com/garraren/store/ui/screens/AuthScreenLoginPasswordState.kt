package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Initial state for the login password field. */
internal object AuthScreenLoginPasswordState : () -> MutableState<String> {
    /**
     * Starts empty; every invoke gives a new state, never a shared instance.
     */
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
