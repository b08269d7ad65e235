/*
 * Renders, inside a lazy list item, a horizontally scrolling row of category entries, followed by
 * a fixed gap. The caller's state holders and view model are handed unchanged to categoryItems,
 * which fills the row.
 */
package com.garraren.store.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garraren.store.data.model.Category
import com.garraren.store.viewmodel.HomeViewModel

@Composable
internal fun LazyItemScope.CategoryRowContent(
    selectedCategory: State<String?>,
    viewModel: HomeViewModel,
    categories: State<List<Category>?>
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        categoryItems(selectedCategory, viewModel, categories)
    }
    // The 16 dp spacer after the row separates it from the next section of the enclosing list.
    Spacer(
        Modifier.height(16.dp)
    )
}
