/*
 * Draws a small rounded chip in the theme's error colours, with a warning icon beside a one-line
 * partial-transcript label. The whole surface is the click target.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.partial_transcript_label
import org.jetbrains.compose.resources.stringResource

/**
 * Compact clickable badge marking a transcript as partial. Styled in the
 * error/red "needs attention" family; tapping the chip invokes [onClick].
 */
@Composable
fun PartialTranscriptChip(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Resolved during composition from the generated string resources; every chip shows this same
    // label.
    val label = stringResource(Res.string.partial_transcript_label)
    // Passing onClick makes the Surface itself clickable, so the tap area covers the padding, icon
    // and text. The caller's modifier applies to this outer Surface, not the inner Row.
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.error,
    ) {
        // Padding sits inside the Surface, so it enlarges the tap area; spacedBy puts 6dp between
        // icon and label, both centred vertically.
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null contentDescription marks the icon as decorative; screen readers announce the
            // label text beside it instead.
            PlatformIcon(
                AppIcons.warningFilled,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = MaterialTheme.colorScheme.error,
            )
            // maxLines = 1 keeps the chip one line high, so a longer translated label is cut off
            // rather than wrapped.
            Text(
                text = label,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Medium,
                color = MaterialTheme.colorScheme.error,
                maxLines = 1,
            )
        }
    }
}
