/*
 * Drives the account screen of the launched app through Compose UI checks, and reads the stored
 * auth state and server profiles directly to confirm what each action changed. Each test starts
 * from freshStart, creates users with newUser, opens the account tab with openAccount, then works
 * the Switch, Add, Sign out and Delete options. The shared dialog helper opens an option, checks
 * its title, presses a button and checks the dialog closed. The last test calls the auth store
 * directly to pin down its ordering, fallback and bad-data rules.
 */
package com.garraren.store

import android.content.Context
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.garraren.store.data.remote.ApiService
import com.garraren.store.data.remote.AuthApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() { freshStart() }

    /**
     * Reads the active account id once from the auth store flow; null means no account is active.
     */
    private fun active() = runBlocking { authStore().getActiveAccountId().first() }
    private fun openAccount() {
        launchMain()
        compose.waitForText("Discover apps")
        compose.onNodeWithText("Account").performClick()
        // Waits for "Sign out" because it shows only once the account screen has loaded.
        compose.waitForText("Sign out")
    }
    /** Opens a dialog with [open], checks [title] shows, presses [press] and checks it closed. */
    private fun dialog(open: String, title: String, press: String) {
        // Scrolls first because the option can sit below the visible part of the screen, and a
        // click on an unplaced node fails.
        compose.onNodeWithText(open).performScrollTo().performClick()
        compose.onNodeWithText(title).assertExists()
        compose.onNodeWithText(press).performClick()
        compose.onNodeWithText(title).assertDoesNotExist()
    }

    @Test fun switchToFirstAccountAndBackOffline() {
        val a = newUser().user!!
        val b = newUser().user!!
        openAccount()
        // With two users signed in, the later one, b, is the active account when the screen opens.
        compose.onNodeWithText("@${b.username}").assertExists()
        dialog("Switch account", "Choose account", a.email)
        compose.waitForText("@${a.username}")
        compose.onNodeWithText("@${b.username}").assertDoesNotExist()
        // Switching back still shows b's username after the profile request fails, so the switch
        // does not depend on the server.
        ApiService.baseUrl = "http://127.0.0.1:1" // nothing listens: the profile request fails
        dialog("Switch account", "Choose account", b.email)
        compose.waitForText("@${b.username}")
        compose.onNodeWithText("@${a.username}").assertDoesNotExist()
        // The stored active id must follow the switch, not only the displayed name.
        assertEquals(b.id, active())
    }

    @Test fun addAccountSignsInAndReturnsHome() {
        newUser()
        // c is registered but not signed in, so only the Add account flow can make it active.
        val c = newUser(signIn = false).user!!
        openAccount()
        compose.onNodeWithText("Add account").performScrollTo().performClick()
        compose.waitForText("Back")
        compose.onNodeWithText("Email").performTextInput(c.email)
        compose.onNodeWithText("Password").performTextInput("secret123")
        // Two nodes carry the text "Sign In"; the second one is pressed.
        compose.onAllNodesWithText("Sign In")[1].performClick()
        compose.waitForText("Discover apps")
        assertEquals(c.id, active())
    }

    @Test fun signOutFallsBackThenSignsOut() {
        val a = newUser().user!!
        newUser()
        openAccount()
        // With b active, the first sign-out drops b and falls back to a, which the next line
        // confirms by a's username.
        dialog("Sign out", "Sign out?", "Yes, sign out")
        compose.waitForText("@${a.username}")
        // Signing out the last account leaves no active id.
        dialog("Sign out", "Sign out?", "Yes, sign out")
        compose.waitForText("Skip") // signed out lands on the sign-in screen
        assertNull(active())
    }

    @Test fun deleteRemovesUserEverywhere() {
        val u = newUser()
        openAccount()
        dialog("Delete account", "Delete account?", "Yes, delete")
        compose.waitForText("Skip") // signed out lands on the sign-in screen
        // A null profile for the old token shows the server removed the user, and the next line
        // shows the local account list dropped it too.
        assertNull(runBlocking { AuthApi.getProfile(u.token) })
        assertTrue(runBlocking { authStore().getAccounts().first() }.none { it.id == u.user!!.id })
    }

    @Test fun cancelledDialogsChangeNothing() {
        newUser()
        val b = newUser()
        openAccount()
        compose.onNodeWithText("Switch account").performClick()
        // The dialog marks only the active account, here b, with the "Active" content description.
        compose.onNode(hasText(b.user!!.email) and hasContentDescription("Active")).assertExists()
        compose.onNodeWithText("Close").performClick()
        dialog("Sign out", "Sign out?", "Cancel")
        dialog("Delete account", "Delete account?", "Cancel")
        compose.onNodeWithText("@${b.user!!.username}").assertExists()
        assertEquals(b.user!!.id, active())
        // After the cancelled delete, the server still returns b's profile.
        assertNotNull(runBlocking { AuthApi.getProfile(b.token) })
    }

    @Test fun authStoreRules() = runBlocking {
        val s = authStore()
        // Each newUser call signs in, so the stored list holds a, b and c in that order.
        val (a, b, c) = List(3) { newUser() }
        // Saving a known user replaces its token in place: the list stays a, b, c and a's token
        // becomes "fresh" rather than a being added again.
        s.saveAuth("fresh", a.user!!)
        assertEquals(listOf(a.user!!.id to "fresh", b.user!!.id to b.token, c.user!!.id to c.token),
            s.getAccounts().first().map { it.id to it.token })
        // Switching to an unknown id is ignored: a stays active with token "fresh".
        s.switchAccount("nobody")
        assertEquals(a.user!!.id to "fresh", active() to s.getToken().first())
        s.switchAccount(b.user!!.id)
        // Removing the active account b falls back to a, so active id and token again read a and
        // "fresh".
        s.removeAccount(b.user!!.id)
        assertEquals(a.user!!.id to "fresh", active() to s.getToken().first())
        // Reflection reaches the preferences DataStore behind the auth store so raw text can be
        // written under its accounts key.
        @Suppress("UNCHECKED_CAST")
        val ds = Class.forName("com.garraren.store.data.local.AuthStoreKt")
            .getDeclaredMethod("getAuthDataStore", Context::class.java)
            .apply { isAccessible = true }.invoke(null, app()) as DataStore<Preferences>
        // Unparseable accounts JSON reads back as an empty list instead of throwing.
        ds.edit { it[stringPreferencesKey("accounts_json")] = "{not json" }
        assertEquals(0, s.getAccounts().first().size)
    }
}
