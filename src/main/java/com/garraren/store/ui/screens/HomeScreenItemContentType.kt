/*
 * Maps a list position to the content type of the item at that position.
 */
package com.garraren.store.ui.screens

import com.garraren.store.data.model.AppInfo

private class HomeScreenItemContentType(
    private val contentType: Any.() -> Any?,
    private val items: List<AppInfo>
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
