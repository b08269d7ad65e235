/*
 * Provides the building blocks of the home list: header, category chips, featured section,
 * all-apps header and items, a loading skeleton and an empty message. Several take a HomeViewModel
 * that defaults to viewModel(), which returns the instance held by the nearest
 * ViewModelStoreOwner, so callers within one screen share the same model. Values passed in are
 * wrapped with rememberUpdatedState before being handed on, so the inner content reads the latest
 * value without being recreated.
 */
package com.garraren.store.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.garraren.store.data.model.AppInfo
import com.garraren.store.data.model.Category
import com.garraren.store.ui.theme.cyberTeal
import com.garraren.store.ui.theme.darkSurface
import com.garraren.store.ui.theme.textMuted
import com.garraren.store.ui.theme.textPrimary
import com.garraren.store.ui.theme.textSecondary
import com.garraren.store.viewmodel.HomeViewModel

/**
 * Primary is cyberTeal under another name.
 */
internal object Colors {
    val Primary = cyberTeal
}

@Composable
internal fun HomeHeader(onNavigateToAccount: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp, top = 24.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text("ARG Store", color = textPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text("Discover apps", color = textSecondary, fontSize = 14.sp)
        }
        IconButton(onClick = onNavigateToAccount) {
            Icon(Icons.Filled.AccountCircle, contentDescription = "Account", tint = textPrimary)
        }
    }
}

// The selection and the callback both go through the view model that CategoryRowContent is given.
@Composable
internal fun LazyItemScope.CategoryFilter(
    selectedCategory: String?,
    onCategorySelected: (String) -> Unit,
    categories: List<Category>,
    viewModel: HomeViewModel = viewModel()
) {
    // rememberUpdatedState keeps one State object whose value is refreshed on each recomposition,
    // so CategoryRowContent sees a new selection or category list through the same reference.
    CategoryRowContent(rememberUpdatedState(selectedCategory), viewModel, rememberUpdatedState(categories))
}

internal fun LazyListScope.categoryItems(
    selectedCategory: State<String?>,
    viewModel: HomeViewModel,
    categories: State<List<Category>?>
) {
    // The first chip stands for no filter: it is selected when the selection is null, and its
    // click sends the literal "All Apps", which filterByCategory turns back into null.
    item {
        FilterChip(
            selected = selectedCategory.value == null,
            onClick = { viewModel.filterByCategory("All Apps") },
            label = { Text("All Apps") }
        )
    }
    // A null category list gives no chips beyond All Apps. Chips match by name, so selecting
    // "Games" highlights only a chip whose name is exactly "Games".
    items(categories.value.orEmpty()) { category ->
        FilterChip(
            selected = selectedCategory.value == category.name,
            onClick = { viewModel.filterByCategory(category.name) },
            label = { Text(category.name) }
        )
    }
}

@Composable
internal fun SkeletonAppTile() {
    // Draws only a 76dp rounded bar in darkSurface at 60% opacity as a placeholder tile, with no
    // content inside.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).height(76.dp)
            .background(darkSurface.copy(alpha = 0.6f), RoundedCornerShape(14.dp))
    ) {}
}

@Composable
internal fun LazyItemScope.FeaturedApps(
    apps: List<AppInfo>,
    onViewAll: () -> Unit,
    onAppClick: (String) -> Unit,
    viewModel: HomeViewModel = viewModel()
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("Featured", color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        TextButton(onClick = onViewAll) { Text("View all", color = cyberTeal) }
    }
    // The featured row receives the list through rememberUpdatedState, while View all runs
    // onViewAll directly from this header.
    FeaturedAppsRow(rememberUpdatedState(apps), viewModel, onAppClick)
}

@Composable
internal fun LazyItemScope.AllAppsHeader(appsCount: Int, viewModel: HomeViewModel = viewModel()) {
    // Collects the view model's allApps as state and invokes the header it builds in this item
    // scope, so the header recomposes when that list changes.
    HomeScreenAllAppsHeader(viewModel.allApps.collectAsState()).invoke(this)
}

@Composable
internal fun EmptyAppsState() {
    Text(
        "No apps found",
        color = textMuted,
        fontSize = 15.sp,
        modifier = Modifier.fillMaxWidth().padding(32.dp)
    )
}

@Composable
internal fun LazyItemScope.AllAppItem(app: AppInfo, onViewDetails: () -> Unit, viewModel: HomeViewModel = viewModel()) {
    // Reuses the list-item content by wrapping this one app in a single-element list and invoking
    // it at index 0; the click lambda calls onViewDetails with no arguments.
    HomeScreenItemContent(listOf(app), viewModel) { onViewDetails() }.invoke(this, 0)
}
