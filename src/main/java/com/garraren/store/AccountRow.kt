/*
 * Draws one clickable, rounded, full-width row for an account: the display name sits above the
 * email, and the row's look depends only on isActive. Clicks go straight to the caller's onClick.
 */
package com.garraren.store

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garraren.store.data.local.StoredAccount
import com.garraren.store.ui.theme.cyberTeal
import com.garraren.store.ui.theme.textPrimary
import com.garraren.store.ui.theme.textSecondary

/** One stored account in the picker; the active one is tinted and checked. */
@Composable
internal fun AccountRow(account: StoredAccount, isActive: Boolean, onClick: () -> Unit) {
    // Modifier order matters here: background comes before clickable and padding, so both the tint
    // and the touch area cover the whole row, including its 12.dp inset.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isActive) cyberTeal.copy(alpha = 0.15f) else Color.White.copy(alpha = 0.05f), RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all the width the check icon leaves free, which pins
        // the icon to the end edge.
        Column(Modifier.weight(1f)) {
            Text(account.displayName, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text(account.email, color = textSecondary, fontSize = 12.sp)
        }
        // An inactive row emits no icon, so its text column takes the full width.
        if (isActive) Icon(Icons.Filled.Check, contentDescription = "Active", tint = cyberTeal)
    }
}
