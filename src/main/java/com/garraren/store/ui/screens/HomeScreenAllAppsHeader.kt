/*
 * Renders the "All Apps" header inside a lazy list item. It shows a bold title, followed by the
 * app count in parentheses when the shared list state holds any apps. An 8 dp gap follows below
 * the row.
 */
package com.garraren.store.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garraren.store.data.model.AppInfo

internal class HomeScreenAllAppsHeader(
    private val allApps: State<List<AppInfo>>
) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        // Reading allApps.value during composition subscribes this header to the state, so it
        // recomposes whenever the list changes.
        val hasResults = allApps.value.isNotEmpty()
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = "All Apps",
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            // An empty list shows only the title, never "(0)". For example, three apps render as
            // "All Apps (3)".
            if (hasResults) {
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = "(${allApps.value.size})",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp
                )
            }
        }
        // This spacer sits outside the Row, so it adds vertical space under the header rather than
        // beside the title.
        Spacer(modifier = Modifier.height(8.dp))
    }

}
