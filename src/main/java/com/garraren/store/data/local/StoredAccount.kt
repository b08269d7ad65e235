/*
 * One saved sign-in, kept with its token in AuthStore's JSON account list.
 */
package com.garraren.store.data.local

data class StoredAccount(
    val id: String,
    val email: String,
    val username: String,
    val displayName: String,
    val token: String,
)
