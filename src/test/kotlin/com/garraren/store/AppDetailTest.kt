/*
 * Exercises the app detail page both through the launched UI and through AppDetailViewModel
 * directly. UI tests reach a page by tapping the app's featured card from home, then check
 * details, screenshots and reviews, or the review dialog signed in and signed out. A bare activity
 * hosts AppDetailScreen for an unknown id. The view model test checks review refusals, then
 * compares installed version codes against the loaded app to derive the install status.
 */
package com.garraren.store

import android.content.pm.PackageInfo
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.garraren.store.data.local.UserInfo
import com.garraren.store.data.model.InstallStatus
import com.garraren.store.data.remote.ApiService
import com.garraren.store.ui.screens.AppDetailScreen
import com.garraren.store.viewmodel.AppDetailViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A tall window, so the detail page lays out its lower content without scrolling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h2000dp")
class AppDetailTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() { freshStart() }

    /**
     * Asserts that each given text appears on screen.
     */
    private fun exists(vararg texts: String) = texts.forEach { compose.onNodeWithText(it).assertExists() }

    /** Home, then a tap on the app's featured card. */
    private fun open(name: String) {
        launchMain()
        compose.waitForText(name)
        compose.onAllNodesWithText(name)[0].performClick()
        compose.waitForText("Reviews")
    }

    /**
     * The first "Write a review" node opens the dialog.
     */
    private fun openDialog() = compose.onAllNodesWithText("Write a review")[0].performClick()

    @Test fun showsDetailsScreenshotsAndReviews() {
        // One 4-star review is posted before the page opens, so it shows a rating of 4.0 with one
        // review.
        runBlocking { ApiService.submitReview("notes", 4, "Solid", newUser().token) }
        open("Quick Notes")
        exists("Example Labs", "v1.4.2 · 2.1 MB", "Install", "4.0", "(1 reviews)", "Solid")
        // substring is needed because the description text is longer than this opening.
        compose.waitForText("Quick Notes keeps", substring = true)
        (1..4).forEach { compose.onNodeWithContentDescription("Screenshot $it").assertExists() }
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("Discover apps")
    }

    @Test fun signedInWritesReview() {
        newUser()
        open("Sky Weather")
        openDialog()
        compose.onNodeWithText("Submit").performClick()
        // Submitting without a rating sends nothing, so no server failure message appears; instead
        // a rating prompt shows.
        compose.onNodeWithText("Failed to submit review").assertDoesNotExist() // nothing was sent
        exists("Choose a rating")
        compose.onNodeWithContentDescription("3 stars").performClick()
        compose.onNodeWithText("Choose a rating").assertDoesNotExist()
        compose.onNodeWithText("Your review (optional)").performTextInput("Handy")
        compose.onNodeWithText("Submit").performClick()
        // The count rising to one review shows the server took the review, and the page then shows
        // its 3.0 rating and text.
        compose.waitForText("(1 reviews)")
        exists("3.0", "Handy")
        // The dialog closes after a successful submit.
        compose.onNodeWithText("Submit").assertDoesNotExist()
    }

    @Test fun signedOutReviewIsRefused() {
        // A skipped sign-in leaves no token, so the review must be refused locally.
        runBlocking { authStore().setAuthSkipped(true) }
        open("Pocket Chess")
        openDialog()
        compose.onNodeWithContentDescription("5 stars").performClick()
        compose.onNodeWithText("Submit").performClick()
        compose.waitForText("You must be logged in to submit a review")
        // The dialog stays open and the review count stays at zero.
        exists("Submit", "(0 reviews)")
    }

    @Test fun unknownAppShowsNotFound() {
        // Hosts AppDetailScreen in a plain activity so an id the catalog lacks can be loaded
        // directly.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { AppDetailScreen(appId = "nope", onBack = {}) }
        compose.waitForText("App not found")
    }

    @Test fun viewModelReviewRefusalsAndInstallStatus() {
        val vm = AppDetailViewModel(app())
        // Submits a 5-star review for "calculator", waits until submission ends, and returns the
        // error shown.
        fun submit(): String? {
            vm.submitReview("calculator", 5, "")
            awaitMain { !vm.isSubmittingReview.value }
            return vm.reviewSubmitError.value
        }
        // With no stored token, the view model refuses before contacting the server.
        assertEquals("You must be logged in to submit a review", submit())
        runBlocking { authStore().saveAuth("bad", UserInfo("1", "b@example.com", "b", "B")) }
        // A stored but invalid token reaches the server, whose refusal shows as the generic
        // failure message.
        assertEquals("Failed to submit review", submit())

        vm.loadApp("notes")
        awaitMain { !vm.isLoading.value }
        assertEquals(InstallStatus.NotInstalled, vm.installStatus.value)
        val pm = shadowOf(app().packageManager)
        // Installed version code 11 is below the notes app's code, so an update is offered, while
        // 12 matches it and reads as installed.
        for ((code, status) in listOf(11 to InstallStatus.UpdateAvailable, 12 to InstallStatus.Installed)) {
            pm.installPackage(PackageInfo().apply { packageName = "com.example.notes"; longVersionCode = code.toLong() })
            // Status is rechecked by hand after each package change; the view model does not watch
            // the package manager.
            vm.checkInstallStatus()
            assertEquals(status, vm.installStatus.value)
        }
    }
}
