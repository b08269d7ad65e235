/*
 * Holds a catalog category's id and name, each defaulting to empty.
 */
package com.garraren.store.data.model

data class Category(
    val id: String = "",
    val name: String = ""
)
