/*
 * Shows the apps recorded as installed and the pending updates in two tabs, with data from an
 * AppRepository built on the shared AppDatabase. Two effects start when the screen enters
 * composition: one loads installed apps and then the catalog, the other checks for updates, so
 * either tab can fill in while the other is still loading. Each list starts as null, which
 * MyAppsList shows as a spinner, then as an empty message or as rows. Tapping a row navigates by
 * catalog id.
 */
package com.garraren.store.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garraren.store.data.local.AppDatabase
import com.garraren.store.data.local.InstalledApp
import com.garraren.store.data.model.AppUpdateInfo
import com.garraren.store.data.repository.AppRepository
import com.garraren.store.ui.components.glassMosaic
import com.garraren.store.ui.theme.cyberTeal
import com.garraren.store.ui.theme.textMuted
import com.garraren.store.ui.theme.textPrimary
import com.garraren.store.ui.theme.textSecondary

@Composable
fun MyAppsScreen(onNavigateToApp: (String) -> Unit) {
    val context = LocalContext.current
    // Remembered so the same repository is used for the life of this screen's composition.
    val repository = remember { AppRepository(AppDatabase.getInstance(context)) }
    var selectedTab by remember { mutableStateOf(MyAppsTab.INSTALLED) }
    // null while loading
    var installed by remember { mutableStateOf<List<InstalledApp>?>(null) }
    var updates by remember { mutableStateOf<List<AppUpdateInfo>?>(null) }
    // InstalledApp has no catalog id, so rows are matched to the catalog by package name.
    var catalogIds by remember { mutableStateOf(emptyMap<String, String>()) }

    // Keyed on Unit, so it runs once per entry into composition, not on recomposition; installed
    // is set before the catalog fetch, so rows can appear before their ids are known.
    LaunchedEffect(Unit) {
        installed = repository.getInstalledApps()
        // Example: a catalog app with packageName "com.x" and id "42" gives the entry "com.x" to
        // "42"; if two catalog apps share a package name, the later one wins, as associate keeps
        // the last.
        catalogIds = repository.getApps().associate { it.packageName to it.id }
    }
    LaunchedEffect(Unit) {
        updates = repository.checkUpdates()
    }

    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Text(
            "My Apps",
            color = textPrimary,
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(vertical = 16.dp)
        )
        // The tab index is the enum ordinal, so the tab order follows MyAppsTab's declaration
        // order.
        TabRow(selectedTabIndex = selectedTab.ordinal, containerColor = Color.Transparent, contentColor = cyberTeal) {
            MyAppsTab.entries.forEach { tab ->
                Tab(
                    selected = tab == selectedTab,
                    onClick = { selectedTab = tab },
                    text = {
                        Text(
                            when (tab) {
                                MyAppsTab.INSTALLED -> "Installed"
                                MyAppsTab.UPDATES -> "Updates"
                            }
                        )
                    },
                    selectedContentColor = cyberTeal,
                    unselectedContentColor = textSecondary
                )
            }
        }
        when (selectedTab) {
            MyAppsTab.INSTALLED -> MyAppsList(installed, "No apps installed yet") { app ->
                MyAppsRow(app.name, app.packageName, "v${app.versionName}") {
                    // Navigation happens only when the package is in the catalog map; a row tapped
                    // before the catalog loads, or for a package not in it, does nothing.
                    catalogIds[app.packageName]?.let(onNavigateToApp)
                }
            }
            MyAppsTab.UPDATES -> MyAppsList(updates, "All apps are up to date") { update ->
                MyAppsRow(update.name, update.packageName, "${update.installedVersionCode} → ${update.versionName}") {
                    onNavigateToApp(update.id)
                }
            }
        }
    }
}

@Composable
private fun <T> MyAppsList(list: List<T>?, emptyText: String, row: @Composable (T) -> Unit) {
    // Generic over the row type so both tabs share it; T is InstalledApp or AppUpdateInfo here,
    // and each row's look is left to the caller's lambda.
    when {
        list == null -> CircularProgressIndicator(modifier = Modifier.padding(32.dp), color = cyberTeal)
        list.isEmpty() -> Text(emptyText, color = textSecondary, modifier = Modifier.padding(32.dp))
        else -> LazyColumn(
            contentPadding = PaddingValues(top = 12.dp, bottom = 100.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            items(list) { row(it) }
        }
    }
}

@Composable
private fun MyAppsRow(name: String, packageName: String, version: String, onClick: () -> Unit) {
    // clickable comes after glassMosaic and before padding, so the whole padded card is the touch
    // target.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .glassMosaic()
            .clickable(onClick = onClick)
            .padding(14.dp)
    ) {
        Text(name, color = textPrimary, fontWeight = FontWeight.SemiBold)
        Text(packageName, color = textMuted, style = MaterialTheme.typography.bodySmall)
        Text(version, color = cyberTeal, style = MaterialTheme.typography.bodySmall)
    }
}
