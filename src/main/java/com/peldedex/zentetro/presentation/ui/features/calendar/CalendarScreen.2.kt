/*
 * Renders the calendar screen body from CalendarContract.State. Before the first load it draws
 * nothing. With no calendar connected it shows a connect prompt with Google and Microsoft buttons.
 * Otherwise it shows the first upcoming event, the remaining events and the connected calendars.
 * User actions go up through the callback parameters, and nothing here holds state besides the
 * scroll position. The connectingProvider and disconnectingProvider fields decide which controls
 * are disabled and where a spinner appears, and an error line with a retry button can follow
 * whichever section is drawn.
 */
package com.peldedex.zentetro.presentation.ui.features.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.domain.model.calendar.CalendarProvider
import com.peldedex.zentetro.domain.model.calendar.ConnectedCalendar
import com.peldedex.zentetro.domain.model.outlook.UpcomingCalendarEvent
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator
import com.peldedex.zentetro.presentation.ui.component.providerbutton.CalendarProviderLogo
import com.peldedex.zentetro.presentation.ui.component.providerbutton.GoogleButtonUI
import com.peldedex.zentetro.presentation.ui.component.providerbutton.MicrosoftButtonUI
import com.peldedex.zentetro.presentation.ui.component.section.SectionCard
import com.peldedex.zentetro.presentation.ui.component.section.SectionDivider
import com.peldedex.zentetro.presentation.ui.component.section.SectionLabel
import com.peldedex.zentetro.presentation.ui.features.calendar.component.NextMeetingExplainer
import com.peldedex.zentetro.presentation.ui.features.calendar.component.NextMeetingHero
import com.peldedex.zentetro.presentation.ui.features.calendar.component.UpcomingMeetingRow
import com.peldedex.zentetro.presentation.ui.features.calendar.component.calendarProviderName

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.calendar_both_connected_note
import zentetro.composeapp.generated.resources.calendar_check_again
import zentetro.composeapp.generated.resources.calendar_connect_body
import zentetro.composeapp.generated.resources.calendar_connect_title
import zentetro.composeapp.generated.resources.calendar_continue_with_google
import zentetro.composeapp.generated.resources.calendar_continue_with_microsoft
import zentetro.composeapp.generated.resources.calendar_disconnecting_cd
import zentetro.composeapp.generated.resources.calendar_manage
import zentetro.composeapp.generated.resources.calendar_read_only_note
import zentetro.composeapp.generated.resources.calendar_section_calendar
import zentetro.composeapp.generated.resources.calendar_section_later
import zentetro.composeapp.generated.resources.calendar_section_next_meeting

import org.jetbrains.compose.resources.stringResource

/**
 * Stateless entry point: it only reads state and forwards each callback to the section that uses
 * it, so the caller owns every state change.
 */
@Composable
internal fun CalendarContent(
    state: CalendarContract.State,
    onConnect: (CalendarProvider) -> Unit,
    onManage: (CalendarProvider) -> Unit,
    onOpenBrief: (UpcomingCalendarEvent) -> Unit,
    onCheckAgain: () -> Unit,
    onMeetingClick: (UpcomingCalendarEvent) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 16.dp),
    ) {
        // The hasLoaded check comes first, so before the first load nothing is drawn even if
        // connected is empty. ConnectedSection is reached only with a non-empty connected list,
        // which its use of first() relies on.
        when {
            !state.hasLoaded -> {}
            state.connected.isEmpty() -> NotConnectedSection(
                state = state,
                onConnect = onConnect,
            )

            else -> ConnectedSection(
                state = state,
                onManage = onManage,
                onOpenBrief = onOpenBrief,
                onMeetingClick = onMeetingClick,
            )
        }
        // The error block sits outside the when, so it appears under either section and also
        // before loading finishes; its button calls onCheckAgain.
        state.error?.let { error ->
            Spacer(Modifier.height(12.dp))
            Text(
                text = error,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
            TextButton(onClick = onCheckAgain) {
                Text(stringResource(Res.string.calendar_check_again))
            }
        }
    }
}

@Composable
private fun NotConnectedSection(
    state: CalendarContract.State,
    onConnect: (CalendarProvider) -> Unit,
) {
    // Any connect in progress disables both buttons, but only the button for the matching provider
    // shows loading. For example, with connectingProvider = OUTLOOK both are disabled and only the
    // Microsoft button spins.
    val busy = state.connectingProvider != null
    Text(
        text = stringResource(Res.string.calendar_connect_title),
        style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.SemiBold),
    )
    Spacer(Modifier.height(8.dp))
    Text(
        text = stringResource(Res.string.calendar_connect_body),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
    Spacer(Modifier.height(24.dp))
    GoogleButtonUI(
        onClick = { onConnect(CalendarProvider.GOOGLE) },
        enabled = !busy,
        isLoading = state.connectingProvider == CalendarProvider.GOOGLE,
        text = stringResource(Res.string.calendar_continue_with_google),
    )
    Spacer(Modifier.height(12.dp))
    MicrosoftButtonUI(
        onClick = { onConnect(CalendarProvider.OUTLOOK) },
        enabled = !busy,
        isLoading = state.connectingProvider == CalendarProvider.OUTLOOK,
        text = stringResource(Res.string.calendar_continue_with_microsoft),
    )
    Spacer(Modifier.height(16.dp))
    Text(
        text = stringResource(Res.string.calendar_read_only_note),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
private fun ConnectedSection(
    state: CalendarContract.State,
    onManage: (CalendarProvider) -> Unit,
    onOpenBrief: (UpcomingCalendarEvent) -> Unit,
    onMeetingClick: (UpcomingCalendarEvent) -> Unit,
) {
    // Busy covers both connecting and disconnecting, so while either runs no calendar row accepts
    // a manage click.
    val busy = state.connectingProvider != null || state.disconnectingProvider != null
    // The first event is shown as the hero and every other event goes to the later list; an empty
    // list gives null here.
    val nextEvent = state.upcomingEvents.firstOrNull()

    // Either the soonest meeting or an explainer when none is upcoming.
    SectionLabel(stringResource(Res.string.calendar_section_next_meeting))
    if (nextEvent == null) {
        // Safe only because CalendarContent routes here when connected is non-empty; first() would
        // throw on an empty list. With several calendars the explainer names only the first one's
        // provider.
        NextMeetingExplainer(state.connected.first().provider.calendarProviderName())
    } else {
        NextMeetingHero(event = nextEvent, onOpenBrief = { onOpenBrief(nextEvent) })
    }

    // drop(1) yields an empty list for zero or one event, so the later section is skipped
    // entirely. With three events there is one hero and two rows.
    val laterEvents = state.upcomingEvents.drop(1)
    if (laterEvents.isNotEmpty()) {
        Spacer(Modifier.height(20.dp))
        SectionLabel(stringResource(Res.string.calendar_section_later))
        SectionCard {
            laterEvents.forEachIndexed { index, event ->
                UpcomingMeetingRow(event = event, onClick = { onMeetingClick(event) })
                // Dividers go only between rows: with two rows lastIndex is 1, so only index 0
                // adds one.
                if (index < laterEvents.lastIndex) SectionDivider()
            }
        }
    }

    Spacer(Modifier.height(20.dp))
    SectionLabel(stringResource(Res.string.calendar_section_calendar))
    SectionCard {
        state.connected.forEachIndexed { index, calendar ->
            ConnectedCalendarRow(
                calendar = calendar,
                inProgress = state.disconnectingProvider == calendar.provider || (state.connectingProvider != null && state.connected.size == 1),
                enabled = !busy,
                onManage = { onManage(calendar.provider) },
            )
            if (index < state.connected.lastIndex) SectionDivider()
        }
    }

    Spacer(Modifier.height(12.dp))
    // More than one connected calendar selects the both-connected note; a single calendar gets the
    // same read-only note as the connect prompt.
    Text(
        text = stringResource(
            if (state.connected.size > 1) Res.string.calendar_both_connected_note else Res.string.calendar_read_only_note,
        ),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
private fun ConnectedCalendarRow(
    calendar: ConnectedCalendar,
    inProgress: Boolean,
    enabled: Boolean,
    onManage: () -> Unit,
) {
    // Resolved here because stringResource is composable and cannot be called inside the
    // non-composable semantics lambda below.
    val disconnectingDescription = stringResource(Res.string.calendar_disconnecting_cd)
    // The whole row is the click target for managing the provider, and the enabled flag turns
    // clicking off while busy.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onManage)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CalendarProviderLogo(provider = calendar.provider, modifier = Modifier.size(24.dp))
        Spacer(Modifier.width(12.dp))
        // weight(1f) takes all width left after the logo and spacers, which pins the trailing pill
        // or spinner to the end edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = calendar.provider.calendarProviderName(),
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
            )
            // The email line is omitted when blank, so a calendar without an address shows only
            // the provider name.
            if (calendar.email.isNotBlank()) {
                Text(
                    text = calendar.email,
                    modifier = Modifier.replayMask(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        Spacer(Modifier.width(8.dp))
        // The spinner replaces the manage pill rather than sitting beside it, and it carries the
        // disconnecting content description for accessibility services.
        if (inProgress) {
            AppCircularProgressIndicator(
                modifier = Modifier.size(18.dp).semantics { contentDescription = disconnectingDescription },
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = stringResource(Res.string.calendar_manage),
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f), RoundedCornerShape(999.dp))
                    .padding(horizontal = 8.dp, vertical = 3.dp),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
            )
        }
    }
}

/**
 * Maps each provider to the other one. As a when expression it must cover every CalendarProvider
 * value, so adding a value without a branch here stops compilation.
 */
internal fun CalendarProvider.other(): CalendarProvider = when (this) {
    CalendarProvider.GOOGLE -> CalendarProvider.OUTLOOK
    CalendarProvider.OUTLOOK -> CalendarProvider.GOOGLE
}

/**
 * Thin wrapper that delegates to calendarProviderName for callers outside this package's component
 * code.
 */
@Composable
internal fun providerName(provider: CalendarProvider): String = provider.calendarProviderName()
