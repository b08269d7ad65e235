package com.garraren.store.ui.screens

/**
 * No-op callback used by the app detail screen.
 */
private object AppDetailScreenNoOp : () -> Unit {
    /**
     * Shared singleton, so passing it as a callback allocates no new lambda.
     */
    override fun invoke() { /* no-op */ }
}
