/*
 * One user's review of an app. Unset fields default to empty strings and a rating of zero.
 */
package com.garraren.store.data.model

data class Review(
    val id: String = "",
    val app_id: String = "",
    val user_id: String = "",
    val username: String = "",
    val display_name: String = "",
    val rating: Int = 0,
    val review_text: String = "",
    val created_at: String = ""
)
