/*
 * Drives AccountPickerActivity under Robolectric with an empty compose rule that attaches to
 * whatever activity is built, checking the listed accounts, picking one, cancelling, the empty
 * state and browser sign-in. Each test starts from freshStart() and reads results from the
 * activity's shadow once it is finishing.
 */
package com.garraren.store

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountPickerTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() { freshStart() }

    private fun picker() = Robolectric.buildActivity(AccountPickerActivity::class.java).setup()

    /** Waits for the picker to finish (the return link's work runs on the main looper, outside compose); its result. */
    private fun result(picker: Activity): Pair<Int, Intent?> {
        // Blocks until the activity marks itself finishing, and only then reads the code and
        // intent.
        awaitMain { picker.isFinishing }
        return shadowOf(picker).resultCode to shadowOf(picker).resultIntent
    }

    /**
     * Extras are compared in this order, so each assertion lists token, id, email, username and
     * display name positionally.
     */
    private val fields = listOf("token", "id", "email", "username", "display_name")

    @Test fun listsAccountsWithActiveMarked() {
        val first = newUser().user!!
        val active = newUser().user!!
        picker()
        compose.waitForText(first.displayName)
        compose.onNode(hasText(first.displayName) and hasText(first.email)).assertExists()
        // The second account created is the one marked Active, and exactly one node carries that
        // description.
        compose.onNode(hasText(active.email) and hasContentDescription("Active")).assertExists()
        compose.onAllNodes(hasContentDescription("Active")).assertCountEquals(1)
    }

    @Test fun pickingMakesItActiveAndReturnsIt() {
        val picked = newUser()
        val user = picked.user!!
        newUser()
        val activity = picker().get()
        compose.waitForText(user.displayName)
        // Picks the first account, not the active one; the result must carry its five fields and
        // the stored active id must become its id.
        compose.onNodeWithText(user.displayName).performClick()
        val (code, data) = result(activity)
        assertEquals(Activity.RESULT_OK, code)
        assertEquals(listOf(picked.token, user.id, user.email, user.username, user.displayName), fields.map { data!!.getStringExtra(it) })
        assertEquals(user.id, runBlocking { authStore().getActiveAccountId().first() })
    }

    @Test fun cancelAndTapOutsideReturnCanceled() {
        val first = picker()
        compose.waitForText("Cancel")
        compose.onNodeWithText("Cancel").performClick()
        assertEquals(Activity.RESULT_CANCELED, result(first.get()).first)
        first.pause().stop().destroy()
        val second = picker().get()
        compose.waitForText("Choose Account")
        // A tap on the card title must leave the picker open, while a tap at (5, 5) on the root,
        // outside the card, cancels it.
        compose.onNodeWithText("Choose Account").performClick() // on the card: stays
        compose.waitForIdle()
        assertFalse(second.isFinishing)
        compose.onRoot().performTouchInput { click(Offset(5f, 5f)) }
        assertEquals(Activity.RESULT_CANCELED, result(second).first)
    }

    @Test fun noAccountsSaysSo() {
        picker()
        compose.waitForText("No accounts. Sign in to continue.")
    }

    @Test fun providerSignInSavesAndReturnsTheAccount() {
        val controller = picker()
        compose.waitForText("Google")
        val links = listOf("Google", "Discord").map { provider ->
            compose.onNodeWithText(provider).performClick()
            browserReturn(provider.lowercase())
        }
        // Neither a link fired by another app nor that of the Google sign-in, which Discord replaced, is taken.
        val other = newUser(signIn = false)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("argstore://auth?token=${other.token}&id=${other.user!!.id}")))
        controller.newIntent(Intent(Intent.ACTION_VIEW, links[0]))
        idleMain()
        assertFalse(controller.get().isFinishing)
        assertTrue(runBlocking { authStore().getAccounts().first() }.isEmpty())
        // Only the Discord link, from the last sign-in started, is accepted: the result is OK and
        // exactly one account is saved.
        val link = links[1]
        controller.newIntent(Intent(Intent.ACTION_VIEW, link))
        val (code, data) = result(controller.get())
        assertEquals(Activity.RESULT_OK, code)
        val saved = runBlocking { authStore().getAccounts().first() }.single()
        // The result extras equal the link's query parameters field by field, and the saved
        // account's token, id and email match the first three.
        assertEquals(fields.map { link.getQueryParameter(it) }, fields.map { data!!.getStringExtra(it) })
        assertEquals(listOf(saved.token, saved.id, saved.email), fields.take(3).map { link.getQueryParameter(it) })
    }
}
