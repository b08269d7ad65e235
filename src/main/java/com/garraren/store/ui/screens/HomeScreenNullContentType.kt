package com.garraren.store.ui.screens

// Default content type for list items: every item shares the same (null) type.
private class HomeScreenNullContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all items in one content type, so any item's composition
     * can be reused for any other.
     */
    override fun invoke(item: Any?): Nothing? = null
}
