/*
 * One purchase record. Every field defaults to an empty string, so it can be built with no
 * arguments.
 */
package com.garraren.store.data.model

data class Purchase(
    val id: String = "",
    val app_package: String = "",
    val product_id: String = "",
    val purchased_at: String = ""
)
