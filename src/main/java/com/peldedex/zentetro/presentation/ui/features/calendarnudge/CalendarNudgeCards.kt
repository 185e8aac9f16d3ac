package com.peldedex.zentetro.presentation.ui.features.calendarnudge

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.nudge_dismiss
import zentetro.composeapp.generated.resources.nudge_earlier_meetings
import zentetro.composeapp.generated.resources.nudge_no_subject
import zentetro.composeapp.generated.resources.nudge_not_found
import zentetro.composeapp.generated.resources.nudge_start_recording
import org.jetbrains.compose.resources.stringResource

/**
 * The loaded nudge: meeting title and account, the earlier meetings of the pre-call brief (each
 * opens its transcript by local recording id), and the start / dismiss actions.
 */
@Composable
internal fun NudgeContent(
    state: CalendarNudgeContract.State,
    onStartRecording: () -> Unit,
    onDismiss: () -> Unit,
    onSelectEarlierMeeting: (Int) -> Unit,
) {
    val nudge = state.nudge ?: return
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(nudge.meetingTitle ?: stringResource(Res.string.nudge_no_subject), style = MaterialTheme.typography.headlineSmall)
        // The company line is shown only when company grouping is on.
        if (state.showCompany) nudge.accountName?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        val meetings = state.brief?.meetings.orEmpty()
        if (meetings.isNotEmpty()) {
            Text(stringResource(Res.string.nudge_earlier_meetings), style = MaterialTheme.typography.titleSmall)
            meetings.forEach { meeting ->
                Text(
                    meeting.title ?: stringResource(Res.string.nudge_no_subject),
                    modifier = Modifier.fillMaxWidth().clickable { onSelectEarlierMeeting(meeting.localRecordingId) }.padding(vertical = 8.dp),
                )
            }
        }
        Button(onClick = onStartRecording, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(Res.string.nudge_start_recording))
        }
        TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(Res.string.nudge_dismiss))
        }
    }
}

/** Shown when the nudge no longer exists; the only action closes the sheet. */
@Composable
internal fun NotFoundCard(onDismiss: () -> Unit) {
    MessageCard(stringResource(Res.string.nudge_not_found), onDismiss)
}

/** Shows [message] as is, with a dismiss action. */
@Composable
internal fun ErrorCard(message: String, onDismiss: () -> Unit) {
    MessageCard(message, onDismiss)
}

@Composable
private fun MessageCard(message: String, onDismiss: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().padding(24.dp)) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(message, style = MaterialTheme.typography.bodyLarge)
            TextButton(onClick = onDismiss) { Text(stringResource(Res.string.nudge_dismiss)) }
        }
    }
}
