/*
 * Draws one app as an AppCard at a given lazy-list position. Its text fields come from the
 * AppInfo, and its icon address comes from the view model, looked up by app id.
 */
package com.garraren.store.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garraren.store.data.model.AppInfo
import com.garraren.store.ui.components.AppCard
import com.garraren.store.viewmodel.HomeViewModel

internal class HomeScreenItemContent(
    private val items: List<AppInfo>,
    private val viewModel: HomeViewModel,
    private val onNavigateToApp: (String) -> Unit
) {
    @Composable
    fun invoke(itemScope: LazyItemScope, index: Int) {
        // The lazy list supplies index, which must be within items; an index past the end throws.
        val item = items[index]
        // Clicking passes the item's id rather than its index to onNavigateToApp, so navigation
        // stays tied to that app even if the list order changes.
        AppCard(
            appName = item.name,
            developer = item.developer,
            description = item.shortDescription,
            size = item.sizeFormatted,
            iconUrl = viewModel.iconUrl(item.id),
            onClick = { onNavigateToApp(item.id) },
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
        )
    }

}
