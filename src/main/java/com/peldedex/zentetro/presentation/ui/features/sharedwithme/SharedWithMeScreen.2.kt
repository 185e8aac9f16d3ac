/*
 * Shows the notes that others have shared with the current user as a pull-to-refresh list held to
 * a maximum width. It shows either an empty-state message or a count header followed by one row
 * per note. A pull gesture only sends an OnRefresh event through onEvent, and the spinner follows
 * state.isRefreshing, so whatever owns the state must set and clear that flag. toRow turns a
 * shared note into the library's RecordingWithLabels row: the id comes from shareId, a missing
 * title falls back to the untitled label, and a missing recording time falls back to the share
 * time.
 */
package com.peldedex.zentetro.presentation.ui.features.sharedwithme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.domain.model.share.SharedWithMeNote
import com.peldedex.zentetro.domain.model.share.sharedWithMeNoteId

import database.Recording

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.shared_with_me_empty_message
import zentetro.composeapp.generated.resources.shared_with_me_empty_title
import zentetro.composeapp.generated.resources.shared_with_me_note_count
import zentetro.composeapp.generated.resources.shared_with_me_untitled

import org.jetbrains.compose.resources.pluralStringResource
import org.jetbrains.compose.resources.stringResource

/**
 * Upper bound on the list width; because the Box aligns content TopCenter, a wider window leaves
 * the column centred with empty margins on both sides.
 */
private val ContentMaxWidth = 720.dp

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SharedWithMeContent(
    state: SharedWithMeContract.State,
    onEvent: (SharedWithMeContract.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The indicator is driven by state.isRefreshing, not by the gesture itself, so the spinner
    // keeps showing until the state reports that refreshing has finished.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = state.isRefreshing,
        onRefresh = { onEvent(SharedWithMeContract.Event.OnRefresh) },
    )
    // Resolved once here, outside the lazy item lambdas, and handed to every row rather than
    // looked up per item.
    val untitled = stringResource(Res.string.shared_with_me_untitled)
    // pullRefresh sits on the outer Box so the gesture works over the whole area, including the
    // empty state.
    Box(
        modifier = modifier.pullRefresh(pullRefreshState),
        contentAlignment = Alignment.TopCenter,
    ) {
        LazyColumn(
            modifier = Modifier
                .widthIn(max = ContentMaxWidth)
                .fillMaxSize(),
        ) {
            // isEmpty is tested first; when it is false and notes is also empty, no list items are
            // emitted and only the indicator can appear.
            when {
                state.isEmpty -> item(key = "empty") { EmptyState() }

                state.notes.isNotEmpty() -> {
                    // The fixed keys "count" and "empty" share a key space with the shareId keys
                    // below, and LazyColumn rejects duplicate keys, so shareIds must be distinct
                    // from each other and from these strings.
                    item(key = "count") {
                        val count = state.notes.size
                        // count is passed twice: first to pick the plural form, then as the format
                        // argument, so three notes pick the "other" form and insert 3.
                        Text(
                            text = pluralStringResource(
                                Res.plurals.shared_with_me_note_count,
                                count,
                                count,
                            ),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        )
                    }
                    items(state.notes, key = { it.shareId }) { shared ->
                        SharedWithMeItem(shared = shared, untitled = untitled, onEvent = onEvent)
                    }
                }
            }
        }
        // Declared after the list so it draws on top of it; scale = true shrinks the indicator as
        // it retracts.
        PullRefreshIndicator(
            refreshing = state.isRefreshing,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter),
            scale = true,
        )
    }
}

@Composable
private fun EmptyState(modifier: Modifier = Modifier) {
    // Takes the full width with 32dp padding on every side and centres both lines of text
    // horizontally.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(Res.string.shared_with_me_empty_title),
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
        )
        // The top padding spaces the message below the title; the muted colour marks it as
        // secondary text.
        Text(
            text = stringResource(Res.string.shared_with_me_empty_message),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}

/** Adapts a [SharedWithMeNote] into the library row shape, flagged `isShared`. */
internal fun SharedWithMeNote.toRow(untitled: String): RecordingWithLabels =
    RecordingWithLabels(
        recording = Recording(
            id = sharedWithMeNoteId(shareId),
            fileName = "",
            displayName = title ?: untitled,
            duration = durationSeconds?.toDouble() ?: 0.0,
            dateTime = (dateTime ?: sharedAt).toLocalDateTime(TimeZone.currentSystemDefault()),
            transcript = null,
            transcriptionStatus = "Completed",
            retryCount = 0L,
            noteType = "audio",
            null,
            100L,
            false,
            null,
            false,
            null,
            null,
            false,
            null,
            null,
            null,
            null,
        ),
        isShared = true,
        sharedByDisplayName = sharedByName.takeIf(String::isNotBlank),
    )
