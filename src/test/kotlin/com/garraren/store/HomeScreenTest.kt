/*
 * Checks the home catalog through the launched UI and through HomeViewModel directly. Every test
 * skips sign-in first, so the app opens straight on home. The UI test reads the app count in
 * brackets after each category tap, and the view model test checks the featured order and each
 * filter's result after its loading flag clears.
 */
package com.garraren.store

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.garraren.store.data.remote.ApiService
import com.garraren.store.viewmodel.HomeViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A tall window keeps the whole list laid out, so the node counts below include every entry.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class HomeScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() {
        freshStart()
        runBlocking { authStore().setAuthSkipped(true) }
    }

    /**
     * Counts every node carrying exactly this text, whether or not it is visible.
     */
    private fun count(name: String) = compose.onAllNodesWithText(name).fetchSemanticsNodes().size

    @Test fun listsFiltersAndOpensApps() {
        launchMain()
        // "(6)" is the full catalog size shown beside the list heading.
        compose.waitForText("(6)")
        listOf("ARG Store", "Featured", "View all", "Productivity", "Tools", "Calc Plus", "Scientific calculator with history.", "1.2 MB")
            .forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithContentDescription("Account").assertExists()
        // Quick Notes shows once as a featured card and once in the list.
        assertEquals(2, count("Quick Notes")) // featured and listed
        assertEquals(2, count("Cloudberry Apps"))
        compose.onNodeWithText("Games").performClick()
        compose.waitForText("(2)")
        compose.onNodeWithText("Sudoku Daily").assertExists()
        // Under Games the list has two apps, none of them Calc Plus, while the featured row keeps
        // Quick Notes.
        assertEquals(0, count("Calc Plus"))
        assertEquals(1, count("Quick Notes")) // featured only
        // The first "All Apps" node is the one tapped to clear the filter.
        compose.onAllNodesWithText("All Apps")[0].performClick()
        compose.waitForText("(6)")
        compose.onNodeWithText("Calc Plus").performClick()
        compose.waitForText("A clean calculator", substring = true)
    }

    @Test fun serverErrorShowsEmptyCatalog() {
        // Points the client at a path the server does not serve, so the catalog request fails.
        ApiService.baseUrl = StandIn.server.url + "/nowhere"
        launchMain()
        compose.waitForText("No apps found")
        // On failure neither the featured section nor the category chips show.
        assertEquals(0, count("Featured") + count("Tools"))
    }

    @Test fun viewModelFiltersByCategory() {
        val vm = HomeViewModel(app())
        awaitMain { !vm.isLoading.value }
        // Featured order is notes, weather, chess.
        assertEquals(listOf("notes", "weather", "chess"), vm.featuredApps.value.map { it.id })
        vm.filterByCategory("Tools")
        awaitMain { !vm.isLoading.value }
        assertEquals("Tools", vm.selectedCategory.value)
        assertEquals(listOf("weather", "calculator"), vm.allApps.value.map { it.id })
        // "All Apps" clears the selected category to null rather than storing it as a name.
        vm.filterByCategory("All Apps")
        awaitMain { !vm.isLoading.value }
        assertNull(vm.selectedCategory.value)
        assertEquals(6, vm.allApps.value.size)
    }
}
