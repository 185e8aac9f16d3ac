/*
 * Renders the row of metadata chips under a note title from a TranscriptContract.State, turning
 * chip taps into TranscriptContract events passed to onEvent. NoteChipsRow decides which chips
 * appear; each chip composable turns the state into a label through the transcript helpers
 * (durationLabel, peopleLabel, folderLabel, ratingTargetForTab) and localized string resources.
 * Every chip is drawn through ChipFrame with ChipIcon and ChipText, so they all share the same
 * pill shape, touch height and text style. The row holds no state of its own apart from values
 * kept with remember in the date chip.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.component

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.domain.model.feedback.NoteRating
import com.peldedex.zentetro.platform.datetime.formatShortMonthDay
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.overlay.OverlayAnchor
import com.peldedex.zentetro.presentation.overlay.overlayAnchor
import com.peldedex.zentetro.presentation.ui.component.avatar.AvatarKind
import com.peldedex.zentetro.presentation.ui.component.avatar.AvatarPerson
import com.peldedex.zentetro.presentation.ui.component.avatar.AvatarStack
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.Icon
import com.peldedex.zentetro.presentation.ui.component.section.sectionCardBorder
import com.peldedex.zentetro.presentation.ui.component.section.sectionCardColors
import com.peldedex.zentetro.presentation.ui.features.transcript.DurationLabel
import com.peldedex.zentetro.presentation.ui.features.transcript.FolderLabel
import com.peldedex.zentetro.presentation.ui.features.transcript.PeopleLabel
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptContract
import com.peldedex.zentetro.presentation.ui.features.transcript.avatarSpeakers
import com.peldedex.zentetro.presentation.ui.features.transcript.durationLabel
import com.peldedex.zentetro.presentation.ui.features.transcript.folderLabel
import com.peldedex.zentetro.presentation.ui.features.transcript.isRatingAvailable
import com.peldedex.zentetro.presentation.ui.features.transcript.isTextNote
import com.peldedex.zentetro.presentation.ui.features.transcript.peopleLabel
import com.peldedex.zentetro.presentation.ui.features.transcript.ratingTargetForTab
import com.peldedex.zentetro.presentation.ui.features.transcript.model.SpeakerKind
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData
import com.peldedex.zentetro.presentation.ui.theme.LocalCustomColors

import kotlin.time.Clock

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.add_to_folder
import zentetro.composeapp.generated.resources.f1_folder_chip_more
import zentetro.composeapp.generated.resources.f7_meta_separator
import zentetro.composeapp.generated.resources.note_chip_name_more
import zentetro.composeapp.generated.resources.note_chip_speakers_count
import zentetro.composeapp.generated.resources.note_duration_hm
import zentetro.composeapp.generated.resources.note_duration_m
import zentetro.composeapp.generated.resources.note_duration_s
import zentetro.composeapp.generated.resources.note_rate_cd

import org.jetbrains.compose.resources.pluralStringResource
import org.jetbrains.compose.resources.stringResource

/**
 * Minimum height of the visible pill.
 */
private val ChipHeight = 32.dp
/**
 * Minimum height of the tappable area around each pill, taller than ChipHeight so small chips
 * remain easy to hit.
 */
private val TouchHeight = 44.dp

/**
 * Chip row under the note title: date/duration, then people (segmented transcript with speakers),
 * rate when available for the selected tab, and folder outside the shared view.
 */
@Composable
fun NoteChipsRow(
    state: TranscriptContract.State,
    onEvent: (TranscriptContract.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Nothing at all is drawn while state.recording is null.
    state.recording ?: return
    // FlowRow wraps chips onto further lines when they do not fit the width, keeping 8dp between
    // them.
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The date chip is always attempted; it removes itself when no date can be found.
        DateDurationChip(state)
        // The third clause hides the chip only when speaker names UI is enabled and there is at
        // most one speaker. Since the list must also be non-empty, a single speaker with the flag
        // on hides the chip, while a single speaker with the flag off still shows it.
        if (
            state.transcriptData is TranscriptData.Segmented &&
            state.speakers.isNotEmpty() &&
            !(state.noteFlags.speakerNamesUiEnabled && state.speakers.size <= 1)
        ) {
            // In the shared view the people chip is not clickable.
            PeopleChip(state, onClick = if (state.isSharedView) null else { { onEvent(TranscriptContract.Event.OnChipPeopleClick) } })
        }
        // The rate chip depends on the selected tab, so switching tabs can show or hide it.
        if (state.isRatingAvailable(state.selectedTab)) RateChip(state, onEvent)
        // The folder chip receives label names sorted with the given comparator, so its first
        // shown name follows that order.
        if (!state.isSharedView) {
            FolderChip(
                names = state.labels.map { it.name }.sortedWith(NoteChipsRowNoteChipsRowLambdaInlinedSortedByClosure1x1()),
                onClick = { onEvent(TranscriptContract.Event.OnChipFolderClick) },
            )
        }
    }
}

@Composable
private fun DateDurationChip(state: TranscriptContract.State) {
    // Takes the recording's local date-time; otherwise converts the shared note's instant to the
    // device's current time zone. If neither exists, the chip is skipped.
    val dt = state.recording?.dateTime
        // Without a recording, fall back to the shared note's date.
        ?: state.sharedNote?.dateTime?.toLocalDateTime(TimeZone.currentSystemDefault())
        ?: return
    // Duration is in seconds; the state's duration field is used only when there is no recording.
    val seconds = state.recording?.duration ?: state.duration.toDouble()
    // Computed once and kept across recompositions, so it is not refreshed if the year changes
    // while the screen stays open.
    val currentYear = remember { Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).year }
    // The formatted date is rebuilt only when the year, month or day changes.
    val date = remember(dt.year, dt.month, dt.dayOfMonth) {
        // The month ordinal is zero-based, so March (ordinal 2) becomes 3. The year is included
        // only when it differs from the current year.
        formatShortMonthDay(dt.year, dt.month.ordinal + 1, dt.dayOfMonth, dt.year != currentYear)
    }
    // durationLabel also receives whether this is a text note; a null result means no duration
    // part is shown.
    val duration = when (val d = durationLabel(seconds, state.isTextNote())) {
        is DurationLabel.HoursMinutes -> stringResource(Res.string.note_duration_hm, d.hours, d.minutes)
        is DurationLabel.Minutes -> stringResource(Res.string.note_duration_m, d.minutes)
        is DurationLabel.Seconds -> stringResource(Res.string.note_duration_s, d.seconds)
        null -> null
    }
    // With a duration the text reads as the date, the localized separator, then the duration;
    // without one it is the date alone.
    val value = if (duration == null) date else "$date ${stringResource(Res.string.f7_meta_separator)} $duration"
    // Not clickable: onClick is null, so ChipFrame adds no click handling.
    ChipFrame(onClick = null) {
        ChipIcon(AppIcons.calendarToday.material)
        ChipText(value)
    }
}

@Composable
private fun PeopleChip(state: TranscriptContract.State, onClick: (() -> Unit)?) {
    val avatars = avatarSpeakers(state.speakers).map {
        AvatarPerson(it.displayName, if (it.kind == SpeakerKind.SELF) AvatarKind.SELF else AvatarKind.PERSON)
    }
    // If peopleLabel returns null, the composable returns early and no people chip is drawn.
    val label = when (val p = peopleLabel(state.speakers) ?: return) {
        is PeopleLabel.Name -> p.name
        is PeopleLabel.NameMore -> stringResource(Res.string.note_chip_name_more, p.name, p.more)
        is PeopleLabel.Count -> pluralStringResource(Res.plurals.note_chip_speakers_count, p.count, p.count)
    }
    ChipFrame(onClick = onClick) {
        // Avatars replace the generic people icon only when avatarSpeakers yields at least one
        // entry.
        if (avatars.isNotEmpty()) AvatarStack(avatars, overlap = 6.dp, size = 20.dp)
        else ChipIcon(AppIcons.people.material)
        // Labels built from a speaker name are masked for replay; a plain speaker count is not.
        ChipText(label, mask = peopleLabel(state.speakers) !is PeopleLabel.Count)
    }
}

@Composable
private fun RateChip(state: TranscriptContract.State, onEvent: (TranscriptContract.Event) -> Unit) {
    // The rating target is derived from the selected tab, so each tab reads and sends its own
    // feedback entry.
    val target = ratingTargetForTab(state.selectedTab)
    // A target with no entry in the feedback map gives null, which shows the outlined thumb.
    val rating = state.feedback[target]
    // Each rating state maps to a pair of icon and tint that is destructured here.
    val (icon, tint) = when (rating) {
        null -> AppIcons.thumbUpOutlined.material to MaterialTheme.colorScheme.onSurfaceVariant
        NoteRating.GOOD -> AppIcons.thumbUp.material to LocalCustomColors.current.green
        NoteRating.NOT_GOOD -> AppIcons.thumbDown.material to MaterialTheme.colorScheme.error
    }
    // The chip is passed as the content of NoteRateMenu.
    NoteRateMenu(state, onEvent) {
        // Tapping sends OnRateClick with the same target used to read the rating. The overlay
        // anchor tags this chip as NOTE_RATE.
        ChipFrame(
            onClick = { onEvent(TranscriptContract.Event.OnRateClick(target)) },
            modifier = Modifier
                .overlayAnchor(OverlayAnchor.NOTE_RATE),
        ) {
            // The chip is icon-only, so the content description supplies its accessible label.
            ChipIcon(icon, tint, contentDescription = stringResource(Res.string.note_rate_cd))
        }
    }
}

@Composable
private fun FolderChip(names: List<String>, onClick: () -> Unit) {
    // folderLabel turns the name list into one of three label forms.
    val label = when (val f = folderLabel(names)) {
        FolderLabel.AddFolder -> stringResource(Res.string.add_to_folder)
        is FolderLabel.Name -> f.name
        is FolderLabel.NameMore -> stringResource(Res.string.f1_folder_chip_more, f.name, f.more)
    }
    // isAdd is true when folderLabel reports AddFolder. In that case the icon and text take the
    // primary accent and the text is not masked, while real folder names are masked.
    val isAdd = folderLabel(names) == FolderLabel.AddFolder
    val accent = MaterialTheme.colorScheme.primary
    ChipFrame(onClick = onClick) {
        ChipIcon(AppIcons.folder.material, if (isAdd) accent else MaterialTheme.colorScheme.onSurfaceVariant)
        ChipText(label, color = if (isAdd) accent else MaterialTheme.colorScheme.onSurface, mask = !isAdd)
    }
}

/**
 * Shared frame for every chip: the outer Box provides the 44dp touch area, and the inner Surface
 * draws the 32dp pill.
 */
@Composable
private fun ChipFrame(
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // A 50 percent corner radius rounds the short sides fully into a pill.
    val shape = RoundedCornerShape(50)
    // The click is attached to the outer Box, so the whole 44dp area responds. When onClick is
    // null, neither click handling nor the Button role is added.
    Box(
        modifier = modifier
            .heightIn(min = TouchHeight)
            .then(if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        // Border and container color come from the section card styling, so chips match the
        // section cards.
        Surface(
            modifier = Modifier
                .heightIn(min = ChipHeight)
                .border(sectionCardBorder(), shape),
            shape = shape,
            color = sectionCardColors().containerColor,
        ) {
            // Content is laid out horizontally, centred vertically, with 10dp side padding and 6dp
            // between items.
            Row(
                modifier = Modifier
                    .heightIn(min = ChipHeight)
                    .padding(horizontal = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) { content() }
        }
    }
}

@Composable
private fun ChipIcon(icon: ImageVector, tint: Color = MaterialTheme.colorScheme.onSurfaceVariant, contentDescription: String? = null) {
    // Icons are fixed at 16dp whatever the source vector's size.
    Icon(icon, contentDescription, modifier = Modifier.size(16.dp), tint = tint)
}

@Composable
private fun ChipText(text: String, color: Color = MaterialTheme.colorScheme.onSurface, mask: Boolean = false) {
    // Text stays on one line and is cut with an ellipsis, so long names never grow a chip's
    // height. Masking applies replayMask when requested.
    Text(
        text = text,
        style = MaterialTheme.typography.labelLarge,
        color = color,
        maxLines = 1,
        softWrap = false,
        overflow = TextOverflow.Ellipsis,
        modifier = if (mask) Modifier.replayMask() else Modifier,
    )
}
