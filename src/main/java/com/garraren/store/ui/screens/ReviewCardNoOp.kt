package com.garraren.store.ui.screens

/**
 * Named no-op callback for the review card.
 */
internal object ReviewCardNoOp : () -> Unit {
    /**
     * Single instance reused wherever the review card needs an empty callback.
     */
    override fun invoke() { /* No operation */ }
}
