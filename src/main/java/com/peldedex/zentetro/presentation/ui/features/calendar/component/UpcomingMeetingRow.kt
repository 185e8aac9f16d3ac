/*
 * Renders one tappable row for an upcoming calendar event: the subject (or a localized fallback
 * when null) above its formatted start time, then an optional account chip, an 8dp gap and a
 * trailing chevron.
 */
package com.peldedex.zentetro.presentation.ui.features.calendar.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.domain.model.outlook.UpcomingCalendarEvent
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.utils.formatMeetingTime

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.nudge_no_subject

import org.jetbrains.compose.resources.stringResource

@Composable
fun UpcomingMeetingRow(
    event: UpcomingCalendarEvent,
    onClick: () -> Unit,
) {
    // Because clickable comes before padding, the touch target covers the full width and the
    // 16dp/12dp padding, not only the content.
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        // weight(1f) gives this column whatever width is left after the chip, spacer and icon are
        // measured, so a long subject narrows the column instead of pushing the chevron off
        // screen.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.weight(1f),
        ) {
            // Of the two texts, only the subject carries replayMask.
            Text(
                text = event.subject ?: stringResource(Res.string.nudge_no_subject),
                modifier = Modifier.replayMask(),
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
            )
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = formatMeetingTime(event.startAt),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // With a null accountName no chip is drawn, and the spacer follows the column directly.
        event.accountName?.let {
            CompanyChip(it)
        }
        Spacer(modifier = Modifier.width(8.dp))
        // The null contentDescription leaves the chevron unannounced to accessibility services;
        // the click belongs to the whole row.
        PlatformIcon(
            icon = AppIcons.chevronRight,
            contentDescription = null,
            modifier = Modifier
                .size(20.dp),
            tint = MaterialTheme.colorScheme.outline,
        )
    }
}
