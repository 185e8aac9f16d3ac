/*
 * Draws a static notice inside a SectionCard: an info icon and a body string side by side in one
 * row, coloured and styled from the AppDictationNote theme. It takes no callbacks and holds no
 * state, so it only informs and never records any answer from the user.
 */
package com.peldedex.zentetro.presentation.ui.features.record.component.sheet

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.component.section.SectionCard
import com.peldedex.zentetro.presentation.ui.theme.AppDictationNote
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.consent_card_body
import zentetro.composeapp.generated.resources.ic_info
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

// Informational consent card; it has no checkbox and no accept button.
@Composable
fun ConsentCard(modifier: Modifier = Modifier) {
    SectionCard(modifier = modifier) {
        // Vertical centring keeps the 18 dp icon level with the middle of the text, even when the
        // text wraps onto several lines.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The null contentDescription makes screen readers skip the decorative icon and read
            // only the body text that follows.
            Icon(
                painter = painterResource(Res.drawable.ic_info),
                contentDescription = null,
                tint = AppDictationNote.colors.accent,
                modifier = Modifier.size(18.dp),
            )
            Spacer(Modifier.width(10.dp))
            Text(
                text = stringResource(Res.string.consent_card_body),
                style = AppDictationNote.typography.bodyMedium,
                color = AppDictationNote.colors.foreground,
            )
        }
    }
}
