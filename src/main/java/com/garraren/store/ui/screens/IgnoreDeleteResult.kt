/*
 * A single shared callback that accepts the deletion result and does nothing with it.
 */
package com.garraren.store.ui.screens

internal object IgnoreDeleteResult : (Boolean) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") success: Boolean) {}
}
