/*
 * Active account's profile without its token; AuthStore rebuilds it from separate keys.
 */
package com.garraren.store.data.local

data class UserInfo(
    val id: String,
    val email: String,
    val username: String,
    val displayName: String,
)
