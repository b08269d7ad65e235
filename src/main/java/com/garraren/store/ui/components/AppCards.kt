/*
 * Two clickable app cards drawn on the glassMosaic surface, each an icon loaded asynchronously
 * from a URL beside its text. FeaturedCard is the larger variant, with a 64.dp icon, a bold title
 * and up to two subtitle lines. AppCard fills the width and shows the name, developer, a one-line
 * description and a size label at the trailing edge. Callers pass in ready-made strings and URLs;
 * neither card formats or fetches anything itself.
 */
package com.garraren.store.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.garraren.store.ui.theme.textMuted
import com.garraren.store.ui.theme.textPrimary
import com.garraren.store.ui.theme.textSecondary

@Composable
fun FeaturedCard(
    title: String,
    subtitle: String,
    iconUrl: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is applied first, so its size or spacing wraps everything. glassMosaic
    // comes before clickable and padding, so the surface and the touch area both include the 16.dp
    // inset.
    Row(
        modifier = modifier.glassMosaic(cornerRadius = 18.dp).clickable(onClick = onClick).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The title doubles as the image's accessibility description.
        AsyncImage(
            model = iconUrl,
            contentDescription = title,
            modifier = Modifier.size(64.dp).clip(RoundedCornerShape(14.dp))
        )
        Spacer(Modifier.width(14.dp))
        Column {
            Text(title, color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // A long subtitle is cut at two lines and ends with an ellipsis.
            Text(subtitle, color = textSecondary, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}

@Composable
fun AppCard(
    appName: String,
    developer: String,
    description: String,
    size: String,
    iconUrl: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Unlike FeaturedCard, this card always fills the width and uses glassMosaic's default corner
    // radius.
    Row(
        modifier = modifier.fillMaxWidth().glassMosaic().clickable(onClick = onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = iconUrl,
            contentDescription = appName,
            modifier = Modifier.size(52.dp).clip(RoundedCornerShape(12.dp))
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column whatever width the icon, spacer and size label leave.
        // Long text is then clipped inside it instead of pushing the size off the card.
        Column(Modifier.weight(1f)) {
            Text(appName, color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(developer, color = textSecondary, fontSize = 12.sp)
            // The description is limited to a single line with an ellipsis.
            Text(description, color = textMuted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The size is shown exactly as given.
        Text(size, color = textMuted, fontSize = 12.sp)
    }
}
