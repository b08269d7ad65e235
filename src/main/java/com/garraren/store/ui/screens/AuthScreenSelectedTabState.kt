package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

/** Initial selected tab index; starts on the first tab. */
internal object AuthScreenSelectedTabState : () -> MutableIntState {
    /**
     * Uses an int-specialised state to hold the tab index without boxing; starts at zero.
     */
    override fun invoke(): MutableIntState = mutableIntStateOf(0)
}
