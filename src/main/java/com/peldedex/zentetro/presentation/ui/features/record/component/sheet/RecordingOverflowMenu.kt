/*
 * Decides what the recording sheet's top slot shows and draws it: a discard button while recording
 * is not idle, an audio-source menu when idle with sources available, or nothing.
 * recordingTopAction makes that choice from two flags alone. RecordingOverflowMenu reads those
 * flags from RecordContract.State and sends taps back as RecordContract.Event values through
 * onEvent. The menu keeps only its open or closed flag locally. The chosen source ids come from
 * state and change only through events.
 */
package com.peldedex.zentetro.presentation.ui.features.record.component.sheet

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.overlay.BlockOverlays
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppMenu
import com.peldedex.zentetro.presentation.ui.component.platform.IosMenuStyle
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract
import com.peldedex.zentetro.presentation.ui.features.record.component.AudioSourceSelectionRow

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.discard
import zentetro.composeapp.generated.resources.notes_audio_source

import org.jetbrains.compose.resources.stringResource

/**
 * The three possible contents of the top slot; NONE renders nothing at all.
 */
internal enum class RecordingTopAction {
    NONE,
    DISCARD,
    SOURCE_MENU,
}

/**
 * Pure and free of Compose, so the choice can be tested without UI.
 */
internal fun recordingTopAction(
    recordingIdle: Boolean,
    hasAudioSources: Boolean,
): RecordingTopAction =
    when {
        // Idle is checked before sources, so an active recording always wins. With
        // recordingIdle=false and hasAudioSources=true the result is DISCARD. With true/true it is
        // SOURCE_MENU, and with true/false it is NONE.
        !recordingIdle -> RecordingTopAction.DISCARD
        hasAudioSources -> RecordingTopAction.SOURCE_MENU
        else -> RecordingTopAction.NONE
    }

@Composable
internal fun RecordingOverflowMenu(
    state: RecordContract.State,
    onEvent: (RecordContract.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Sources count as present only when the list is non-empty.
    when (
        recordingTopAction(
            recordingIdle = state.recordingIdle,
            hasAudioSources = state.availableAudioSources.isNotEmpty(),
        )
    ) {
        RecordingTopAction.NONE ->
            Unit

        // remember keyed on onEvent keeps one click lambda across recompositions and rebuilds it
        // only when a different onEvent is passed.
        RecordingTopAction.DISCARD ->
            IconButton(
                onClick = remember(onEvent) { { onEvent(RecordContract.Event.RequestDiscard) } },
                modifier = modifier.size(44.dp),
            ) {
                discardIcon()
            }

        // The caller's modifier goes to AppMenu as a whole. The anchor button below builds its own
        // size from a fresh Modifier instead.
        RecordingTopAction.SOURCE_MENU ->
            AudioSourceMenu(
                state = state,
                onEvent = onEvent,
                modifier = modifier,
            )
    }
}

@Composable
private fun AudioSourceMenu(
    state: RecordContract.State,
    onEvent: (RecordContract.Event) -> Unit,
    modifier: Modifier,
) {
    // Local to this composable and reset if it leaves composition. The anchor tap sets it true and
    // onDismiss sets it false. Picking a source does not change it here, so the menu stays open
    // after a selection.
    var expanded by remember { mutableStateOf(false) }
    // Sections are empty because the whole body comes from materialContent; selection rows need custom layout
    // that plain items cannot express.
    AppMenu(
        expanded = expanded,
        onDismiss = remember { { expanded = false } },
        sections = emptyList(),
        modifier = modifier,
        iosStyle = IosMenuStyle.Material,
        materialContent = {
            BlockOverlays("record_sheet_menu")
            Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            ) {
                Text(
                    text = stringResource(Res.string.notes_audio_source),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Primary takes a non-null id, while secondary accepts null. Each pick only emits
                // an event, and the highlighted ids change once state comes back with the new
                // selection.
                AudioSourceSelectionRow(
                    availableSources = state.availableAudioSources,
                    selectedPrimaryId = state.selectedPrimarySourceId,
                    selectedSecondaryId = state.selectedSecondarySourceId,
                    onSelectPrimary =
                        remember(onEvent) {
                            { sourceId: String -> onEvent(RecordContract.Event.SelectPrimarySource(sourceId)) }
                        },
                    onSelectSecondary =
                        remember(onEvent) {
                            { sourceId: String? -> onEvent(RecordContract.Event.SelectSecondarySource(sourceId)) }
                        },
                )
            }
        },
        anchor = {
            IconButton(
                onClick = remember { { expanded = true } },
                modifier = Modifier.size(44.dp),
            ) {
                menuIcon()
            }
        },
    )
}

/** The top slot's discard glyph. */
@Composable
private fun discardIcon() {
    PlatformIcon(AppIcons.close, stringResource(Res.string.discard), tint = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** The top slot's audio-source menu glyph. */
@Composable
private fun menuIcon() {
    PlatformIcon(AppIcons.moreVert, stringResource(Res.string.notes_audio_source), tint = MaterialTheme.colorScheme.onSurfaceVariant)
}
