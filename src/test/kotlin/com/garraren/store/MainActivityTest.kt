/*
 * Checks which screen the launched app opens on for each stored auth state, and how it treats
 * sign-in return links. Each test starts from freshStart; the link tests deliver ACTION_VIEW
 * intents either at launch or to the running activity with newIntent. returnLink builds a link
 * with a token, an id and an optional state, and browserReturn gives the link for a provider
 * sign-in the app started.
 */
package com.garraren.store

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.garraren.store.data.local.UserInfo
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() { freshStart() }

    private fun returnLink(token: String, id: String, state: String? = null) =
        Intent(Intent.ACTION_VIEW, Uri.parse("argstore://auth?token=$token&id=$id" + state?.let { "&state=$it" }.orEmpty()))

    @Test fun signedOutStartsOnSignIn() {
        launchMain()
        compose.waitForText("Skip")
        // Signed out, the app shows the sign-in form, not the register form or the bottom bar.
        compose.onNodeWithText("Create Account").assertDoesNotExist()
        compose.onNodeWithText("My Apps").assertDoesNotExist()
    }

    @Test fun skippedStartsOnHomeAndBottomBarMoves() {
        runBlocking { authStore().setAuthSkipped(true) }
        launchMain()
        compose.waitForText("Discover apps")
        compose.onNodeWithText("My Apps").performClick()
        compose.waitForText("No apps installed yet")
        compose.onNodeWithText("Account").performClick()
        // A skipped sign-in shows a browsing note on the account tab instead of account details.
        compose.waitForText("Browsing without an account")
        compose.onNodeWithText("Home").performClick()
        compose.waitForText("Discover apps")
    }

    @Test fun signedInStartsOnHome() {
        newUser()
        launchMain()
        compose.waitForText("Discover apps")
    }

    @Test fun refusedStoredTokenIsCleared() {
        // A token the server will not accept is stored before launch.
        runBlocking { authStore().saveAuth("not-a-token", UserInfo("9", "x@example.com", "x", "X")) }
        launchMain()
        compose.waitForText("Skip")
        // Launch checks the stored token, and a refused one is cleared, so the sign-in screen
        // shows.
        assertNull(runBlocking { authStore().getToken().first() })
    }

    @Test fun providerReturnLinkSignsInTheRunningApp() {
        val main = launchMain()
        compose.waitForText("Skip")
        compose.onNodeWithText("Google").performClick()
        val link = browserReturn("google")
        // The return link reaches the already running activity rather than starting a new one.
        main.newIntent(Intent(Intent.ACTION_VIEW, link))
        compose.waitForText("Discover apps")
        // The stored token is the one carried in the return link.
        assertEquals(link.getQueryParameter("token"), runBlocking { authStore().getToken().first() })
    }

    @Test fun returnLinkWithoutItsSignInOrForAnotherUserIsIgnored() {
        val user = newUser(signIn = false)
        // Fired by another app: a good token and id, but no sign-in of this app started it.
        val main = launchMain(returnLink(user.token, user.user!!.id))
        compose.waitForText("Skip")
        compose.onNodeWithText("Discord").performClick()
        val state = browserReturn("discord").getQueryParameter("state")
        // The state matches the Discord sign-in the app started, but the id does not belong to the
        // token's user.
        main.newIntent(returnLink(user.token, "someone-else", state))
        idleMain() // time for the profile check of the link's token
        compose.waitForIdle()
        // Neither link stored a token.
        assertNull(runBlocking { authStore().getToken().first() })
    }
}
