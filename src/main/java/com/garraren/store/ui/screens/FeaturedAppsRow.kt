/*
 * Shows a horizontally scrolling row of featured app cards inside a lazy list item, then a fixed
 * gap. Each card's icon URL comes from the view model by app id, and tapping a card reports that
 * id through the caller's callback.
 */
package com.garraren.store.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garraren.store.data.model.AppInfo
import com.garraren.store.ui.components.FeaturedCard
import com.garraren.store.viewmodel.HomeViewModel

@Composable
internal fun LazyItemScope.FeaturedAppsRow(
    featuredApps: State<List<AppInfo>>,
    viewModel: HomeViewModel,
    onNavigateToApp: (String) -> Unit
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Reading featuredApps.value here subscribes the row to the state, so a new list
        // recomposes it; an empty list leaves only the padding and trailing spacer.
        items(
            items = featuredApps.value
        ) { app ->
            val onNavigateToApp = remember(app, onNavigateToApp) {
                { onNavigateToApp(app.id) }
            }
            // The click lambda is remembered per app and callback, so the same instance is reused
            // until either changes; it shadows the outer callback and calls it with app.id.
            FeaturedCard(
                title = app.name,
                subtitle = app.shortDescription,
                iconUrl = viewModel.iconUrl(app.id),
                onClick = onNavigateToApp,
                modifier = Modifier.width(320.dp)
            )
        }
    }
    Spacer(
        Modifier.height(16.dp)
    )
}
