/*
 * Covers the sign-in, register and skip paths of the launched app and the local form checks that
 * run before any server call. UI tests fill the fields, press the action button and wait for home,
 * then confirm the stored token against the server profile. The last test calls
 * RegisterSubmitAction and LoginValidatedAction directly with plain state holders and checks that
 * invalid input sets an error while the view model stays untouched.
 */
package com.garraren.store

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.garraren.store.data.remote.AuthApi
import com.garraren.store.ui.screens.LoginValidatedAction
import com.garraren.store.ui.screens.RegisterSubmitAction
import com.garraren.store.viewmodel.AuthViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() { freshStart() }

    /**
     * Reads the stored token once; null means nothing is stored.
     */
    private fun token() = runBlocking { authStore().getToken().first() }
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)
    private fun signIn(email: String, password: String) {
        launchMain()
        compose.waitForText("Skip")
        type("Email", email)
        type("Password", password)
        // Two nodes carry the text "Sign In"; the second one is pressed.
        compose.onAllNodesWithText("Sign In")[1].performClick()
    }

    @Test fun signInGoesHomeAndStoresToken() {
        val user = newUser(signIn = false).user!!
        signIn(user.email, "secret123")
        compose.waitForText("Discover apps")
        // The stored token must be one the server accepts for this same user.
        assertEquals(user.id, runBlocking { AuthApi.getProfile(token()!!) }?.id)
    }

    @Test fun registerGoesHomeAndServerKnowsUser() {
        launchMain()
        compose.waitForText("Skip")
        compose.onNodeWithText("Register").performClick()
        // StandIn.nextName gives the name used for the email, username and display name of the new
        // account.
        val n = StandIn.nextName("reg")
        type("Email", "$n@example.com")
        type("Username", n)
        type("Display name", "R $n")
        type("Password", "secret123")
        type("Confirm password", "secret123")
        // Create Account can sit below the visible area once the register form shows, so it is
        // scrolled into view first.
        compose.onNodeWithText("Create Account").performScrollTo().performClick()
        compose.waitForText("Discover apps")
        assertEquals(n, runBlocking { AuthApi.getProfile(token()!!) }?.username)
    }

    @Test fun skipGoesHomeAndIsRemembered() {
        val first = launchMain()
        compose.waitForText("Skip")
        compose.onNodeWithText("Skip").performScrollTo().performClick()
        compose.waitForText("Discover apps")
        // The first activity is fully destroyed, so the second launch must read the skip choice
        // from storage rather than from screen state.
        first.pause().stop().destroy()
        launchMain()
        compose.waitForText("Discover apps")
        compose.onNodeWithText("Skip").assertDoesNotExist()
    }

    @Test fun wrongPasswordShowsServerDetail() {
        signIn(newUser(signIn = false).user!!.email, "wrong-pass")
        compose.waitForText("Invalid email or password")
        // A refused login stores no token.
        assertNull(token())
    }

    @Test fun invalidFormsStopBeforeServer() {
        val vm = AuthViewModel(app())
        val err = mutableStateOf<String?>(null)
        val n = StandIn.nextName("bad")
        fun s(v: String) = mutableStateOf(v)
        fun reg(name: String, pw: String, confirm: String): String? {
            // Builds the register action with fixed email and display name and runs it at once;
            // its message lands in err.
            RegisterSubmitAction(vm, err, s("$n@example.com"), s(name), s("Bad"), s(pw), s(confirm))()
            return err.value
        }
        // A username of one space counts as empty.
        assertEquals("Please fill in all fields", reg(" ", "secret123", "secret123"))
        assertEquals("Passwords do not match", reg(n, "secret123", "secret124"))
        // Five characters is one short of the six required, even when both entries match.
        assertEquals("Password must be at least 6 characters", reg(n, "abc12", "abc12"))
        // A password of one space also counts as a blank field.
        LoginValidatedAction(vm, err, s("$n@example.com"), s(" "))()
        assertEquals("Please fill in all fields", err.value)
        // A call that got through would show as loading, an error or a user once the main looper runs.
        awaitMain { vm.isInitialized.value }
        // No loading, no error and no signed-in user show that none of the four attempts reached
        // the view model's network call.
        assertFalse(vm.isLoading.value)
        assertNull(vm.error.value ?: vm.currentUser.value)
        assertNull(token())
    }
}
