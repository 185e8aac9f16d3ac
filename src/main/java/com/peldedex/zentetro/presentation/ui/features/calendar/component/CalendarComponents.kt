package com.peldedex.zentetro.presentation.ui.features.calendar.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.domain.model.calendar.CalendarProvider
import com.peldedex.zentetro.domain.model.calendar.ConnectedCalendar
import com.peldedex.zentetro.domain.model.outlook.UpcomingCalendarEvent
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.section.SectionCard
import com.peldedex.zentetro.presentation.ui.component.sheet.NoteSheet
import com.peldedex.zentetro.presentation.utils.formatMeetingTime
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.calendar_disconnect
import zentetro.composeapp.generated.resources.calendar_next_meeting_empty
import zentetro.composeapp.generated.resources.calendar_open_brief
import zentetro.composeapp.generated.resources.calendar_provider_google
import zentetro.composeapp.generated.resources.calendar_provider_outlook
import zentetro.composeapp.generated.resources.calendar_switch_to
import zentetro.composeapp.generated.resources.nudge_no_subject

/** The provider's display name, e.g. "Google Calendar". */
fun CalendarProvider.calendarProviderName(): String = getStringOutsideComposable(
    when (this) {
        CalendarProvider.GOOGLE -> Res.string.calendar_provider_google
        CalendarProvider.OUTLOOK -> Res.string.calendar_provider_outlook
    },
)

/** Shown in place of the next meeting when the connected calendar has none coming up. */
@Composable
fun NextMeetingExplainer(providerName: String) {
    SectionCard {
        Text(
            text = stringResource(Res.string.calendar_next_meeting_empty, providerName),
            modifier = Modifier.padding(16.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** The soonest meeting: subject, start time, its account, and the way into its brief. */
@Composable
fun NextMeetingHero(event: UpcomingCalendarEvent, onOpenBrief: () -> Unit) {
    SectionCard {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = event.subject ?: stringResource(Res.string.nudge_no_subject),
                modifier = Modifier.replayMask(),
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
            )
            Text(
                text = formatMeetingTime(event.startAt),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            event.accountName?.let { CompanyChip(it) }
            Button(onClick = onOpenBrief, modifier = Modifier.padding(top = 12.dp)) {
                Text(stringResource(Res.string.calendar_open_brief))
            }
        }
    }
}

/** A small pill naming the meeting's account. */
@Composable
fun CompanyChip(name: String) {
    Surface(
        shape = RoundedCornerShape(50),
        color = MaterialTheme.colorScheme.secondaryContainer,
        modifier = Modifier.padding(top = 4.dp),
    ) {
        Text(
            text = name,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp).replayMask(),
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Sheet for one connected calendar: its account, switching to [switchTo] (when offered) and
 * disconnecting; both actions are disabled while [confirming].
 */
@Composable
fun ManageCalendarSheet(
    calendar: ConnectedCalendar,
    switchTo: CalendarProvider?,
    confirming: Boolean,
    onConnect: (CalendarProvider) -> Unit,
    onDisconnect: () -> Unit,
    onDismiss: () -> Unit,
) {
    NoteSheet(
        onDismiss = onDismiss,
        title = calendar.provider.calendarProviderName(),
        blockReason = "calendar_manage_sheet",
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Text(calendar.email, modifier = Modifier.replayMask(), style = MaterialTheme.typography.bodyMedium)
            switchTo?.let { target ->
                OutlinedButton(
                    onClick = { onConnect(target) },
                    enabled = !confirming,
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                ) { Text(stringResource(Res.string.calendar_switch_to, target.calendarProviderName())) }
            }
            TextButton(
                onClick = onDisconnect,
                enabled = !confirming,
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            ) { Text(stringResource(Res.string.calendar_disconnect), color = MaterialTheme.colorScheme.error) }
        }
    }
}
