/*
 * Renders the store's home feed as one scrolling list, driven by state flows from HomeViewModel.
 * Each flow is collected as Compose state, so every new value recomposes the list. Category taps
 * and the featured "view all" action go back to the view model through filterByCategory, while app
 * and account taps leave through the navigation callbacks. While loading, placeholders take the
 * place of the featured, count and tile sections.
 */
package com.garraren.store.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garraren.store.viewmodel.HomeViewModel

@Composable
fun HomeScreen(
    onNavigateToApp: (String) -> Unit,
    onNavigateToAccount: () -> Unit = {},
    viewModel: HomeViewModel = viewModel()
) {
    val featuredApps by viewModel.featuredApps.collectAsState()
    val allApps by viewModel.allApps.collectAsState()
    val categories by viewModel.categories.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val selectedCategory by viewModel.selectedCategory.collectAsState()

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 100.dp)
    ) {
        // Header
        item {
            HomeHeader(onNavigateToAccount = onNavigateToAccount)
        }

        // Categories
        item {
            // The chosen category comes back from the view model's flow rather than local state,
            // so the highlight changes only after filterByCategory emits.
            CategoryFilter(
                selectedCategory = selectedCategory,
                onCategorySelected = { viewModel.filterByCategory(it) },
                categories = categories
            )
        }

        // Header and category filter sit outside this branch, so they stay usable while data
        // loads.
        if (isLoading) {
            item {
                CircularProgressIndicator(
                    modifier = Modifier.fillMaxWidth().padding(32.dp),
                    color = Colors.Primary
                )
            }
            // Always four placeholder tiles, whatever the eventual list size.
            items(4) { SkeletonAppTile() }
        } else {
            // Featured Apps
            if (featuredApps.isNotEmpty()) {
                item {
                    FeaturedApps(
                        apps = featuredApps,
                        onViewAll = { viewModel.filterByCategory("All Apps") },
                        onAppClick = onNavigateToApp
                    )
                }
            }

            // Spacing before the all-apps section
            item {
                Spacer(modifier = Modifier.height(16.dp))
            }

            // All Apps Header
            item {
                // Counts allApps itself, so the number matches the tiles rendered below, including
                // zero.
                AllAppsHeader(appsCount = allApps.size)
            }

            // Empty state
            if (allApps.isEmpty() && !isLoading) {
                // Shown after the header when allApps is empty, in place of any tiles.
                item {
                    EmptyAppsState()
                }
            }

            // App Tiles
            items(allApps) { app ->
                AllAppItem(
                    app = app,
                    onViewDetails = { onNavigateToApp(app.id) }
                )
            }
        }
    }
}
