package com.garraren.store.ui.screens

/** No-op default action for [AuthTextField]. */
internal object AuthTextFieldEmptyAction : () -> Unit {
    /**
     * Does nothing and returns Unit, so fields without an action need no null check.
     */
    override fun invoke() = Unit
}
