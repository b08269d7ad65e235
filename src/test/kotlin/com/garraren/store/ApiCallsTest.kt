/*
 * Calls the purchase and login endpoints directly, without any screen, to check that purchases are
 * scoped to the token that owns them and that login accepts only the right password. Each test
 * starts from freshStart and makes a user that is registered but not signed in.
 */
package com.garraren.store

import com.garraren.store.data.remote.ApiService
import com.garraren.store.data.remote.AuthApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric too: a plain JVM run of ktor touches android.os.Build outside the sandbox and breaks later tests.
@RunWith(RobolectricTestRunner::class)
class ApiCallsTest {
    @Before fun setUp() { freshStart() }

    @Test fun purchasesAreTheUsersOwn() = runBlocking {
        val token = newUser(signIn = false).token
        // A new user starts with no purchases.
        assertEquals(emptyList<Any>(), ApiService.getPurchases(token))
        // StandIn.server.addPurchase attaches a purchase to this token, so the next read must
        // return exactly that one.
        StandIn.server.addPurchase(token, "com.example.chess", "chess.pro")
        val purchase = ApiService.getPurchases(token).single()
        assertEquals("com.example.chess" to "chess.pro", purchase.app_package to purchase.product_id)
        // An unknown token gets an empty list rather than an error or another user's purchases.
        assertEquals(emptyList<Any>(), ApiService.getPurchases("unknown-token"))
    }

    @Test fun loginRefusesWrongPasswordAndAcceptsRightOne() = runBlocking {
        val user = newUser(signIn = false).user!!
        val refused = AuthApi.login(user.email, "wrong-password")
        assertEquals(false to "Invalid email or password", refused.success to refused.error)
        // "secret123" is the password newUser registers, so this login must succeed.
        val accepted = AuthApi.login(user.email, "secret123")
        assertTrue(accepted.success && accepted.token.isNotEmpty())
        // The user returned by login equals the one created at registration.
        assertEquals(user, accepted.user)
    }
}
