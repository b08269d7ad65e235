/*
 * Maps a list position to the key computed for the item there.
 */
package com.garraren.store.ui.screens

import com.garraren.store.data.model.AppInfo

private class HomeScreenItemKey(
    private val key: Any.() -> Any?,
    private val items: List<AppInfo>
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = key(items[idx])
}
