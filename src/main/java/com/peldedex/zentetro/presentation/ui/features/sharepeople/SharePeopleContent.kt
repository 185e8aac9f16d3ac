package com.peldedex.zentetro.presentation.ui.features.sharepeople

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.avatar.AvatarKind
import com.peldedex.zentetro.presentation.ui.component.avatar.PersonAvatar
import com.peldedex.zentetro.presentation.ui.component.email.EmailChipsField
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.org_invite_email_placeholder
import zentetro.composeapp.generated.resources.org_members_remove
import zentetro.composeapp.generated.resources.share_access_load_failed
import zentetro.composeapp.generated.resources.share_access_people
import zentetro.composeapp.generated.resources.share_access_request_waiting_cd
import zentetro.composeapp.generated.resources.share_people_send
import zentetro.composeapp.generated.resources.share_people_viewed
import zentetro.composeapp.generated.resources.share_people_grant
import zentetro.composeapp.generated.resources.share_people_decline
import zentetro.composeapp.generated.resources.share_people_retry

/**
 * The share-with-people form: the address composer with attendee suggestions and Send, then the
 * people who already have access (each removable) and, with access sharing, the request queue.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SharePeopleContent(
    state: SharePeopleContract.State,
    onEvent: (SharePeopleContract.Event) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The field is disabled while a submit is in flight and shows as an error whenever
        // errorMessage is non-null.
        EmailChipsField(
            chips = state.chips,
            input = state.input,
            onInputChange = { onEvent(SharePeopleContract.Event.OnInputChange(it)) },
            onCommit = { onEvent(SharePeopleContract.Event.OnCommitInput) },
            onRemove = { onEvent(SharePeopleContract.Event.OnRemoveChip(it)) },
            label = "Email",
            placeholder = stringResource(Res.string.org_invite_email_placeholder),
            enabled = !state.isSubmitting,
            supportingText = state.supportingText,
            isError = state.errorMessage != null,
        )
        // The suggestion row appears only when there are suggestions. Tapping one adds its email,
        // not its display name.
        if (state.suggestions.isNotEmpty()) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                state.suggestions.forEach { suggestion ->
                    AssistChip(
                        onClick = { onEvent(SharePeopleContract.Event.OnAddSuggestion(suggestion.email)) },
                        label = { Text(suggestion.displayName) },
                        leadingIcon = {
                            PersonAvatar(name = suggestion.displayName, kind = AvatarKind.PERSON, colorKey = suggestion.colorKey)
                        },
                        modifier = Modifier.replayMask(),
                    )
                }
            }
        }
        // Send needs canSubmit and no submit in flight, so a second tap cannot send twice.
        Button(
            onClick = { onEvent(SharePeopleContract.Event.OnSendClick) },
            enabled = state.canSubmit && !state.isSubmitting,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(stringResource(Res.string.share_people_send)) }

        // The request queue shows only with access sharing on and at least one request.
        // requestErrorMessage sits inside this block, so it is hidden otherwise.
        if (state.accessSharing && state.requests.isNotEmpty()) {
            Text(stringResource(Res.string.share_access_request_waiting_cd), style = MaterialTheme.typography.titleSmall)
            state.requests.forEach { request ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(request.email, modifier = Modifier.replayMask())
                        request.message?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    }
                    // Decline and grant are disabled only for the request that is busy, and other
                    // rows stay usable.
                    TextButton(onClick = { onEvent(SharePeopleContract.Event.OnDeclineRequest(request.id)) }, enabled = !request.busy) {
                        Text(stringResource(Res.string.share_people_decline))
                    }
                    TextButton(onClick = { onEvent(SharePeopleContract.Event.OnGrantRequest(request.id)) }, enabled = !request.busy) {
                        Text(stringResource(Res.string.share_people_grant))
                    }
                }
            }
            state.requestErrorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }

        // The people heading always shows. On load failure the retry row appears above whatever
        // people are still listed.
        Text(stringResource(Res.string.share_access_people), style = MaterialTheme.typography.titleSmall)
        if (state.peopleLoadFailed) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(Res.string.share_access_load_failed), modifier = Modifier.weight(1f))
                TextButton(onClick = { onEvent(SharePeopleContract.Event.OnRetryLoad) }) {
                    Text(stringResource(Res.string.share_people_retry))
                }
            }
        }
        state.people.forEach { person ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The avatar is built from the email, since a person here has no display name
                // shown.
                PersonAvatar(name = person.email, kind = AvatarKind.PERSON, size = 32.dp)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(person.email, modifier = Modifier.replayMask())
                    if (person.viewed) {
                        Text(
                            stringResource(Res.string.share_people_viewed),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // Remove is disabled while that person is busy, which keeps repeated taps from
                // sending duplicate removals.
                TextButton(onClick = { onEvent(SharePeopleContract.Event.OnRemovePerson(person.id)) }, enabled = !person.busy) {
                    Text(stringResource(Res.string.org_members_remove))
                }
            }
        }
        // This error shows below the list and is separate from the load-failure retry row.
        state.peopleErrorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}
