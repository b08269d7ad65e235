/*
 * Outcome of a register or login call: token and user, or error.
 */
package com.garraren.store.data.remote

import com.garraren.store.data.local.UserInfo

data class AuthResult(
    val success: Boolean,
    val token: String = "",
    val user: UserInfo? = null,
    val error: String = ""
)
