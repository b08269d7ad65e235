/*
 * Checks the My Apps tab, which lists apps recorded as installed and those with updates. Each test
 * skips sign-in, then opens the tab from home; the first records installs through AppRepository
 * before launch so the list reads them from the database.
 */
package com.garraren.store

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.garraren.store.data.local.AppDatabase
import com.garraren.store.data.remote.ApiService
import com.garraren.store.data.repository.AppRepository
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyAppsTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() {
        freshStart()
        runBlocking { authStore().setAuthSkipped(true) }
    }

    private fun openMyApps() {
        launchMain()
        compose.waitForText("Discover apps")
        compose.onNodeWithText("My Apps").performClick()
    }

    @Test fun listsInstalledAndUpdatesAndOpensApp() {
        runBlocking {
            val repo = AppRepository(AppDatabase.getInstance(app()))
            // Records notes with the version the catalog serves, so it is not listed as needing an
            // update.
            repo.markInstalled(ApiService.getAppDetail("notes")!!)
            // Records weather with version code 30, which differs from the catalog's, so only
            // weather shows under Updates.
            repo.markInstalled(ApiService.getAppDetail("weather")!!.copy(versionCode = 30))
        }
        openMyApps()
        compose.waitForText("com.example.weather")
        listOf("Quick Notes", "com.example.notes", "v1.4.2", "Sky Weather", "v3.1.0")
            .forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Updates").performClick()
        // The update row shows the installed code, then the catalog version name.
        compose.waitForText("30 → 3.1.0")
        compose.onNodeWithText("Quick Notes").assertDoesNotExist()
        compose.onNodeWithText("Sky Weather").performClick()
        // Tapping the row opens the app's detail page, which shows its version and size.
        compose.waitForText("v3.1.0 · 6.3 MB")
    }

    @Test fun emptyTabs() {
        openMyApps()
        // With nothing recorded, both tabs show their empty-state text.
        compose.waitForText("No apps installed yet")
        compose.onNodeWithText("Updates").performClick()
        compose.waitForText("All apps are up to date")
    }
}
