/*
 * Renders one compact home-timeline row for a recording. The row has a source icon tile and a
 * title, with an unread dot when the row is unread. Below the title come either a content preview
 * or a progress/failure status line, then an optional partial-transcript chip and a meta line of
 * date/time facts, sharing attribution and folders. CompactNoteRow owns the gestures and the
 * selection highlight and hands each line to a private composable. The status value chooses
 * between PreviewLine and StatusLine. StatusLine turns the upload and transcription progress
 * inputs into a label and a spinner. The preview functions at the end draw every NoteRowStatus
 * entry in both light and dark themes.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component.timeline

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.domain.model.partialTranscript
import com.peldedex.zentetro.domain.model.showsPartialChip
import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.platform.format.rememberIs24Hour
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.ZenteTroLoadingIndicator
import com.peldedex.zentetro.presentation.ui.component.PartialTranscriptChip
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.Icon
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator
import com.peldedex.zentetro.presentation.ui.component.progress.rememberSmoothTranscribePercent
import com.peldedex.zentetro.presentation.ui.features.home.component.SelectionCheckbox
import com.peldedex.zentetro.presentation.ui.features.home.timeline.previewText
import com.peldedex.zentetro.presentation.ui.features.home.timeline.progressLabel
import com.peldedex.zentetro.presentation.ui.features.home.timeline.NoteRowStatus
import com.peldedex.zentetro.presentation.ui.features.home.timeline.NoteSource
import com.peldedex.zentetro.presentation.ui.features.home.timeline.ProgressLabel
import com.peldedex.zentetro.presentation.ui.features.home.timeline.TimelineBucket
import com.peldedex.zentetro.presentation.ui.features.home.timeline.rowMetaText
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import com.peldedex.zentetro.presentation.utils.transcriptSnippet

import database.Label
import database.Recording

import kotlinx.datetime.LocalDateTime

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.f1_folder_chip_more
import zentetro.composeapp.generated.resources.f7_meta_separator
import zentetro.composeapp.generated.resources.f7_source_call_cd
import zentetro.composeapp.generated.resources.f7_source_imported_cd
import zentetro.composeapp.generated.resources.f7_source_meeting_cd
import zentetro.composeapp.generated.resources.f7_source_recorded_cd
import zentetro.composeapp.generated.resources.f7_source_written_cd
import zentetro.composeapp.generated.resources.f7_status_processing
import zentetro.composeapp.generated.resources.f7_status_transcribing
import zentetro.composeapp.generated.resources.f7_status_transcription_failed
import zentetro.composeapp.generated.resources.f7_status_upload_failed
import zentetro.composeapp.generated.resources.f7_status_upload_failed_no_file
import zentetro.composeapp.generated.resources.f7_status_uploading
import zentetro.composeapp.generated.resources.note_progress_writing_summary
import zentetro.composeapp.generated.resources.org_shared_by_unknown
import zentetro.composeapp.generated.resources.org_shared_chip_label
import zentetro.composeapp.generated.resources.progress_transcribing_percent
import zentetro.composeapp.generated.resources.progress_uploading_percent
import zentetro.composeapp.generated.resources.shared_with_me_unread

import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview

// Scales the style's font size by the user's font scale.
private fun TextStyle.scaled(fontScale: Float): TextStyle = copy(fontSize = fontSize * fontScale)

/**
 * Compact timeline row: a source tile, a one-line title, then either a
 * one-line preview (once READY) or a status line, an optional
 * partial-transcript chip, and a meta line.
 */
@Composable
fun CompactNoteRow(
    row: RecordingWithLabels,
    bucket: TimelineBucket,
    status: NoteRowStatus,
    source: NoteSource,
    checked: Boolean,
    isInSelectionMode: Boolean,
    onClick: () -> Unit,
    onLongPress: (androidx.compose.ui.geometry.Offset) -> Unit,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    canRetry: Boolean = false,
    uploadProgress: Float = 0f,
    transcriptionProgress: Int = 0,
    showProgressNumbers: Boolean = false,
    fontScale: Float = 1f,
    /**
     * Resolved 12/24-hour preference from [rememberIs24Hour], passed on to
     * the meta line's date/time text.
     */
    use24h: Boolean? = rememberIs24Hour(),
    onPartialClick: (() -> Unit)? = null,
    /**
     * True when this row was shared with the current user and they have not
     * opened it yet; the title is then led by an unread dot.
     */
    unread: Boolean = false,
) {
    val rec = row.recording

    // Track the latest click callbacks in state so the remembered click
    // lambdas below never call a stale one.
    val currentOnClick by rememberUpdatedState(onClick)
    val currentOnLongPress by rememberUpdatedState(onLongPress)


    // Highlight the row when it's both in selection mode AND checked, so a
    // checked row outside selection mode isn't falsely rendered as selected.
    val isSelected = isInSelectionMode && checked

    // Selection highlight: primary at 10% alpha.
    val rowBackground = if (isSelected)
        MaterialTheme.colorScheme.primary.copy(alpha = 0.10f) else Color.Transparent

    // Track the last primary-down position so a long-press (which reports
    // no position of its own) can hand it to onLongPress.
    val lastDownState = remember { mutableStateOf(Offset.Zero) }
    // Reading through the delegate inside the onLongClick lambda fetches the state's value when
    // the long press fires, not when the lambda was built, so it reports the position stored at
    // that moment.
    val lastDown by lastDownState
    // Remembered so that combinedClickable keeps the same press-interaction stream across
    // recompositions; a fresh source on each pass would drop an in-progress press and its ripple.
    val interactionSource = remember { MutableInteractionSource() }

    // Modifier order matters here: background and combinedClickable come before padding, so the
    // highlight, the ripple and the touch target all cover the padded area as well as the content.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(rowBackground)
            // Merge the row's texts/icon into one a11y node.
            .semantics(mergeDescendants = true) {}
            .pointerInput(Unit) {
                // Keyed on Unit, so the gesture coroutine is started once and not restarted on
                // recomposition; it receives the remembered state holder itself, which stays the
                // same object for the row's lifetime.
                awaitEachGesture(CompactNoteRowCompactNoteRowClosure2x1x1(lastDownState))
            }
            .combinedClickable(
                interactionSource = interactionSource,
                indication = ripple(),
                onClick = { currentOnClick() },
                onLongClick = { currentOnLongPress(lastDown) },
            )
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Selection checkbox on the leading edge, animated in and out.
        AnimatedVisibility(visible = isInSelectionMode) {
            // Only the checkbox reports check changes here; a tap on the rest of the row still
            // goes to onClick even in selection mode, so any row-tap toggling is up to the
            // caller's onClick.
            SelectionCheckbox(
                checked = checked,
                onCheckedChange = onCheckedChange,
                modifier = Modifier.padding(end = 12.dp),
            )
        }
        // The tile sits between the optional checkbox and the text column and keeps its fixed
        // size.
        SourceTile(source)
        // weight(1f) gives the text column whatever width the checkbox and tile leave, so long
        // titles and meta text ellipsize instead of pushing the tile off screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Unread shared rows lead the title with a dot.
                if (unread) {
                    UnreadDot()
                }
                // The title is held to one line with an ellipsis, and its size follows fontScale
                // through the scaled helper.
                Text(
                    text = rec.displayName,
                    modifier = Modifier.replayMask(),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleSmall.scaled(fontScale),
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // Preview and in-flight status are mutually exclusive: preview
            // once READY, status before then.
            if (status == NoteRowStatus.READY) {
                // PreviewLine may emit nothing: when the preview text is null or blank, a READY
                // row shows only the title, the optional chip and the meta line.
                PreviewLine(row, fontScale)
            } else {
                // Every non-READY status reaches StatusLine; StatusLine returns early for READY,
                // so both branches agree on which rows get a status line.
                StatusLine(
                    status = status,
                    canRetry = canRetry,
                    uploadProgress = uploadProgress,
                    transcriptionProgress = transcriptionProgress,
                    showProgressNumbers = showProgressNumbers,
                    fontScale = fontScale,
                    audioSeconds = rec.duration, // → smoothed transcribe percent
                )
            }
            // Orthogonal to the status line: the partial-transcript chip shows
            // when the caller handles it and the recording has a partial
            // transcript to inspect.
            if (
                onPartialClick != null &&
                showsPartialChip(rec.partialTranscript, rec.transcriptionStatus)
            ) {
                // onPartialClick is known to be non-null inside this branch, so it can be passed
                // directly as the chip's click handler.
                PartialTranscriptChip(
                    onClick = onPartialClick,
                    modifier = Modifier.padding(vertical = 2.dp),
                )
            }
            // The meta line is drawn for every status, after the preview or status line and after
            // the chip.
            MetaLine(row, bucket, fontScale, use24h)
        }
    }
}

/**
 * Small primary-coloured disc leading the title of an unopened shared row,
 * described via [contentDescription] so screen readers announce the unread
 * state.
 */
@Composable
private fun UnreadDot() {
    // The string is resolved here in composable scope because the semantics block below is not a
    // composable context and cannot call stringResource.
    val cd = stringResource(Res.string.shared_with_me_unread)
    Box(
        modifier = Modifier
            .size(8.dp)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.primary)
            .semantics { contentDescription = cd },
    )
}

@Composable
private fun SourceTile(source: NoteSource) {
    // This when is an exhaustive expression over NoteSource, so adding a source fails to compile
    // until it gets an arm. Each arm yields an icon-and-description pair that is destructured
    // here.
    val (icon, cd) = when (source) {
        NoteSource.MIC -> AppIcons.Mic.material to stringResource(Res.string.f7_source_recorded_cd)
        NoteSource.CALL -> AppIcons.Call.material to stringResource(Res.string.f7_source_call_cd)
        NoteSource.IMPORT -> AppIcons.FileUpload.material to stringResource(Res.string.f7_source_imported_cd)
        NoteSource.MEETING -> AppIcons.CalendarMonth.material to stringResource(Res.string.f7_source_meeting_cd)
        NoteSource.TEXT -> AppIcons.Edit.material to stringResource(Res.string.f7_source_written_cd)
    }
    // Only the resolved icon and text are passed on, which keeps the drawing code free of the
    // NoteSource mapping.
    SourceTileContent(icon, cd)
}

/**
 * Because the parent row merges descendants into one accessibility node, this icon's description
 * is read as part of the row's combined description.
 */
@Composable
private fun SourceTileContent(icon: ImageVector, description: String) {
    // Static tile tinted with the primary colour.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = description,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }
}

/**
 * Builds one line of meta text: an optional "shared by" prefix, then the date/duration parts, all
 * joined by a localized separator. When the note has a folder, a second separator, a folder icon
 * and the folder text follow.
 */
@Composable
private fun MetaLine(
    row: RecordingWithLabels,
    bucket: TimelineBucket,
    fontScale: Float,
    use24h: Boolean?,
) {
    val rec = row.recording
    // Meta facts joined by the localized separator.
    val sep = stringResource(Res.string.f7_meta_separator)
    // The parts come from rowMetaText using the recording's date/time, its duration, the bucket
    // and the 12/24-hour choice; they are later concatenated into a list with the optional prefix.
    val parts = rowMetaText(rec.dateTime, rec.duration, null, bucket, use24h)
    // A shared row leads the meta line with its "shared by <name>"
    // attribution; other rows have no prefix.
    val sharedPrefix: String? = if (row.isShared) {
        // When the sharer's display name is null, the localized unknown-sharer text is used in its
        // place.
        val who = row.sharedByDisplayName
            ?: stringResource(Res.string.org_shared_by_unknown)
        stringResource(Res.string.org_shared_chip_label, who)
    } else {
        null
    }
    // Example: with separator "·", a shared row with prefix P and parts [A, B] gives "P · A · B",
    // and an unshared row gives "A · B". With no parts and no prefix, the text is empty.
    val bullet = (listOfNotNull(sharedPrefix) + parts).joinToString(" $sep ")

    // Non-blank folder names, sorted case-insensitively; the first one ends
    // the meta line, with a +N tail when the note has more.
    val sortedFolders = remember(row.labels) {
        // Keyed on row.labels, so the sort reruns only when the label list changes. Example: names
        // ["work", " ", "Alpha"] become ["Alpha", "work"]; the blank name is dropped and the sort
        // ignores case.
        row.labels.map { it.name }
            .filter { it.isNotBlank() }
            .sortedWith(compareBy { it.lowercase() })
    }
    // With no non-blank names, folder is null and the folder segment below is skipped entirely.
    val folder: String? = sortedFolders.firstOrNull()?.let { first ->
        if (sortedFolders.size > 1) {
            // Continuing the example above, this passes "Alpha" and 1, the count of folders not
            // shown by name.
            stringResource(Res.string.f1_folder_chip_more, first, sortedFolders.size - 1)
        } else first
    }

    // Every text in the meta line shares this style and colour so the segments read as one line.
    val metaStyle = MaterialTheme.typography.bodySmall.scaled(fontScale)
    val metaColor = MaterialTheme.colorScheme.onSurfaceVariant
    // When a folder is present, both weighted texts split the leftover width equally, so either
    // one can ellipsize. Without a folder, the bullet text takes the whole width.
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = bullet,
            // The "shared by <name>" prefix carries a person's name, so it is
            // masked. Absent for other rows → unmasked.
            modifier = Modifier
                .weight(1f)
                .then(if (sharedPrefix != null) Modifier.replayMask() else Modifier),
            color = metaColor,
            style = metaStyle,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (folder != null) {
            // The separator is drawn as its own unweighted text so it never gets cut off, while
            // the texts on either side can still ellipsize.
            Text(
                text = " $sep ",
                color = metaColor,
                style = metaStyle,
                maxLines = 1,
            )
            // The icon scales with fontScale to match the text; it has no description because the
            // folder name beside it carries the meaning.
            PlatformIcon(
                AppIcons.FolderRounded,
                contentDescription = null,
                modifier = Modifier.size(12.dp * fontScale),
                tint = metaColor,
            )
            Text(
                text = folder,
                color = metaColor,
                style = metaStyle,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 2.dp)
                    .replayMask(),
            )
        }
    }
}

/**
 * One-line content preview under the title, shown only when the note has
 * non-blank preview text.
 */
@Composable
private fun PreviewLine(row: RecordingWithLabels, fontScale: Float) {
    // The preview is drawn in bodySmall with the variant colour, so it reads as secondary to the
    // title.
    val rec = row.recording
    // The remembered value is recomputed only when the summary preview, the text content or the
    // note type changes. The elvis return sits outside remember, so a null or blank result ends
    // the composable before any Text is emitted.
    val preview = remember(row.summaryPreview, rec.textContent, rec.noteType) {
        previewText(row.summaryPreview, rec)?.transcriptSnippet?.takeIf { it.isNotBlank() }
    } ?: return
    Text(
        text = preview,
        modifier = Modifier.replayMask(),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall.scaled(fontScale),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Picks one status label from the status, the retry flag and the optional progress label. It shows
 * a small spinner before in-flight labels, and failures are drawn in the error colour with no
 * spinner.
 */
@Composable
private fun StatusLine(
    status: NoteRowStatus,
    canRetry: Boolean,
    uploadProgress: Float,
    transcriptionProgress: Int,
    showProgressNumbers: Boolean,
    fontScale: Float,
    audioSeconds: Double,
) {
    // Only the two failure statuses count as failures; this flag drives both the accent colour and
    // whether the spinner is drawn.
    val isFailure = status == NoteRowStatus.UPLOAD_FAILED ||
        status == NoteRowStatus.TRANSCRIPTION_FAILED
    val accent = if (isFailure)
        MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary

    // "NN%" labels are opt-in (showProgressNumbers preference); when off,
    // the plain status texts below are shown.
    val progress = if (showProgressNumbers) {
        // With showProgressNumbers off, progress stays null, so every branch below falls back to
        // its plain status string.
        progressLabel(status, uploadProgress, transcriptionProgress)
    } else {
        null
    }
    // This is called on every composition, whatever the status. serverPercent is non-null only
    // when the progress label is a Transcribing one; otherwise null is passed.
    val smoothPercent = rememberSmoothTranscribePercent(
        serverPercent = (progress as? ProgressLabel.Transcribing)?.percent,
        audioSeconds = audioSeconds,
    )

    val text = when (status) {
        // A percent label is used only when progress is an Uploading label with a non-null
        // percent; any other case uses the plain uploading text.
        NoteRowStatus.UPLOADING ->
            (progress as? ProgressLabel.Uploading)?.percent?.let {
                stringResource(Res.string.progress_uploading_percent, it)
            } ?: stringResource(Res.string.f7_status_uploading)

        NoteRowStatus.PROCESSING ->
            stringResource(Res.string.f7_status_processing)

        // The order of checks matters: a WritingSummary label wins over any percent, and the
        // smoothed percent is used before the plain transcribing text.
        NoteRowStatus.TRANSCRIBING ->
            when {
                progress is ProgressLabel.WritingSummary ->
                    stringResource(Res.string.note_progress_writing_summary)
                // The label shows the smoothed value from rememberSmoothTranscribePercent rather
                // than the server's raw percent.
                smoothPercent != null ->
                    stringResource(Res.string.progress_transcribing_percent, smoothPercent)
                else ->
                    stringResource(Res.string.f7_status_transcribing)
            }

        // canRetry only picks which failure text is shown; this composable offers no retry action
        // itself.
        NoteRowStatus.UPLOAD_FAILED ->
            if (canRetry) stringResource(Res.string.f7_status_upload_failed)
            else stringResource(Res.string.f7_status_upload_failed_no_file)

        // Transcription failure has a single text, whatever the retry flag says.
        NoteRowStatus.TRANSCRIPTION_FAILED ->
            stringResource(Res.string.f7_status_transcription_failed)

        // READY rows show the preview line in CompactNoteRow instead;
        // kept so the arms stay exhaustive.
        NoteRowStatus.READY -> return
    }

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Mini spinner ahead of in-flight labels: a determinate ring while
        // an upload reports progress, else the loading indicator.
        if (!isFailure) {
            val spinnerModifier = Modifier.size(12.dp * fontScale)
            // The determinate ring appears only while uploading with progress above zero; at
            // exactly 0f the indeterminate loader is shown. Example: 0.4f draws a 40% ring.
            if (status == NoteRowStatus.UPLOADING && uploadProgress > 0f) {
                // The lambda is rebuilt only when uploadProgress changes. coerceIn keeps the ring
                // within 0 to 1, so 1.3f draws as full and a negative value as empty.
                AppCircularProgressIndicator(
                    progress = remember(uploadProgress) { { uploadProgress.coerceIn(0f, 1f) } },
                    modifier = spinnerModifier,
                    color = accent,
                    strokeWidth = 2.dp,
                )
            } else {
                ZenteTroLoadingIndicator(
                    modifier = spinnerModifier,
                    color = accent,
                )
            }
        }
        // The text uses the accent colour, which is red for failures and primary for in-flight
        // states, so the status reads at a glance.
        Text(
            text = text,
            color = accent,
            style = MaterialTheme.typography.bodySmall
                .scaled(fontScale)
                .copy(fontFeatureSettings = "tnum"), // stable digit width
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// --- PREVIEW STORIES ---------------------------------------------------

private fun previewRow(status: String, name: String = "Weekly planning sync",
                       preview: String = "Agreed to ship on Friday") = RecordingWithLabels(
    recording = Recording(
        1,
        "rec.mp3",
        name,
        754.0,
        LocalDateTime(2026, 11, 7, 9, 41),
        null,
        status,
        0L,
        "audio",
        null,
        0L,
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
    labels = listOf(Label(1L, "Work", 0L)),
    summaryPreview = preview,
)

/**
 * Draws one row per NoteRowStatus entry, followed by a checked row in selection mode that shows
 * the highlight and the checkbox.
 */
@Composable
private fun StatusPreviews() {
    Column {
        // canRetry is false only for UPLOAD_FAILED, so that row shows the no-file text. Only
        // UPLOADING gets 0.4f, which draws the determinate ring; its label stays plain because
        // showProgressNumbers keeps its default of false.
        NoteRowStatus.entries.forEach { st ->
            CompactNoteRow(
                row = previewRow("Completed"),
                bucket = com.peldedex.zentetro.presentation.ui.features.home.timeline.TimelineBucket.Today,
                status = st,
                source = NoteSource.MIC,
                checked = false,
                isInSelectionMode = false,
                onClick = {},
                onLongPress = {},
                onCheckedChange = {},
                canRetry = st != NoteRowStatus.UPLOAD_FAILED, // preview both variants
                uploadProgress = if (st == NoteRowStatus.UPLOADING) 0.4f else 0f,
            )
        }
        // selection-mode variant
        CompactNoteRow(
            row = previewRow("Completed"),
            bucket = com.peldedex.zentetro.presentation.ui.features.home.timeline.TimelineBucket.Today,
            status = NoteRowStatus.READY,
            source = NoteSource.TEXT,
            checked = true,
            isInSelectionMode = true,
            onClick = {},
            onLongPress = {},
            onCheckedChange = {},
        )
    }
}

/**
 * Draws the same set of rows in the light theme.
 */
@Preview @Composable
private fun CompactNoteRowLightPreview() {
    ZenteTroTheme(darkTheme = false) { StatusPreviews() }
}

/**
 * Draws the same set of rows in the dark theme, for comparison with the light preview.
 */
@Preview @Composable
private fun CompactNoteRowDarkPreview() {
    ZenteTroTheme(darkTheme = true) { StatusPreviews() }
}
