/*
 * Renders the share/export screen as a stateless view of ShareContract.State, and sends every user
 * action back through onEvent as a ShareContract.Event instead of changing anything itself.
 * ShareScreenContent stacks the format pill row, the Include toggle card and the collapsible
 * preview in one vertically scrolling column, and keeps the share button in the Scaffold's bottom
 * bar. Each recomposition decides which pills, toggle rows and preview body appear, and which are
 * enabled, from state flags such as selectedFormat, hasSegments, hasAudio, summaryAvailable, isPro
 * and options. Apart from scroll positions, the only value remembered across recompositions is the
 * truncated preview text.
 */
package com.peldedex.zentetro.presentation.ui.features.share

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.ZenteTroSwitch
import com.peldedex.zentetro.presentation.ui.component.ProBadge
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.Icon
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.component.section.SectionCard
import com.peldedex.zentetro.presentation.ui.component.section.SectionDivider
import com.peldedex.zentetro.presentation.ui.component.section.SectionLabel
import com.peldedex.zentetro.presentation.ui.features.share.model.ShareFormat

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.share_audio_preview
import zentetro.composeapp.generated.resources.share_export_button
import zentetro.composeapp.generated.resources.share_export_format_subtitles
import zentetro.composeapp.generated.resources.share_export_format_word
import zentetro.composeapp.generated.resources.share_export_include_summary
import zentetro.composeapp.generated.resources.share_export_include_transcript
import zentetro.composeapp.generated.resources.share_export_merge_lines
import zentetro.composeapp.generated.resources.share_export_preview
import zentetro.composeapp.generated.resources.share_export_remove_branding
import zentetro.composeapp.generated.resources.share_export_section_format
import zentetro.composeapp.generated.resources.share_export_section_include
import zentetro.composeapp.generated.resources.share_format_audio
import zentetro.composeapp.generated.resources.share_format_md
import zentetro.composeapp.generated.resources.share_format_pdf
import zentetro.composeapp.generated.resources.share_format_txt
import zentetro.composeapp.generated.resources.share_option_monologue
import zentetro.composeapp.generated.resources.share_option_speaker_names
import zentetro.composeapp.generated.resources.share_option_timestamps
import zentetro.composeapp.generated.resources.share_preview_output
import zentetro.composeapp.generated.resources.share_preview_words

import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * Share/export screen:
 *  - An uppercased [SectionLabel] above a horizontally scrolling row of format pills.
 *  - A toggle-style "Include" card ([SectionCard] + [ZenteTroSwitch]) with a divider between
 *    rows, hidden for audio export.
 *  - A collapsible Preview card showing [ShareContract.State.previewText] in a monospace box.
 *  - A full-width primary CTA pinned in the `bottomBar` [Scaffold] slot.
 */
@Composable
fun ShareScreenContent(
    state: ShareContract.State,
    onEvent: (ShareContract.Event) -> Unit,
) {
    // Zeroing contentWindowInsets makes the padding passed to the content equal to the top and
    // bottom bar sizes alone, so the column gets no second inset for system bars.
    Scaffold(
        topBar = topAppBarLambda,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        bottomBar = {
            // The CTA lives outside the scrolling Column so it stays pinned while the format /
            // options / preview content scrolls above it.
            ShareButton(
                state = state,
                onEvent = onEvent,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            // Format switcher — label + horizontally scrolling pill row.
            SectionLabel(stringResource(Res.string.share_export_section_format))
            // The pill row scrolls horizontally inside this vertically scrolling column, and each
            // has its own remembered scroll state.
            FormatPillRow(state, onEvent)

            Spacer(Modifier.height(20.dp))

            // Include card — hidden for audio export.
            if (state.selectedFormat != ShareFormat.AUDIO) {
                // The label, the card and their trailing spacer sit in one branch, so with AUDIO
                // selected all three disappear together. The preview then follows the format row
                // after a single 20dp gap.
                SectionLabel(stringResource(Res.string.share_export_section_include))
                IncludeCard(state, onEvent)

                Spacer(Modifier.height(20.dp))
            }

            // Preview — collapsible control + the generated output text. For audio export it is a
            // short note instead of a text render.
            PreviewSection(state, onEvent)
            // Leaves space under the preview card so the last content does not end flush against
            // the pinned share button.
            Spacer(Modifier.height(16.dp))
        }
    }
}

/** stringRes-keyed model so each pill's label resolves through Compose resources. */
private data class FormatPillData(val format: ShareFormat, val label: StringResource)

/**
 * Horizontally-scrolling row of format pills. The subtitles pill appears only when the recording
 * has timed segments and is disabled unless the transcript is included; the audio pill appears
 * only when audio is available. Gated formats show a Pro badge for non-Pro users.
 */
@Composable
private fun FormatPillRow(
    state: ShareContract.State,
    onEvent: (ShareContract.Event) -> Unit,
) {
    /**
     * Pills are added in a fixed order: the four document formats always, then subtitles only when
     * hasSegments, and audio only when hasAudio. For example, hasSegments false and hasAudio true
     * gives PDF, DOCX, TXT, MARKDOWN, AUDIO.
     */
    val pills = buildList {
        add(FormatPillData(ShareFormat.PDF, Res.string.share_format_pdf))
        add(FormatPillData(ShareFormat.DOCX, Res.string.share_export_format_word))
        add(FormatPillData(ShareFormat.TXT, Res.string.share_format_txt))
        add(FormatPillData(ShareFormat.MARKDOWN, Res.string.share_format_md))
        if (state.hasSegments) add(FormatPillData(ShareFormat.SRT, Res.string.share_export_format_subtitles))
        if (state.hasAudio) add(FormatPillData(ShareFormat.AUDIO, Res.string.share_format_audio))
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        pills.forEach { pill ->
            val enabled = pill.format != ShareFormat.SRT || state.options.includeTranscript
            // Only the SRT pill can be disabled, and only while options.includeTranscript is
            // false. Every other pill stays clickable. The Pro badge is purely visual here,
            // because a gated pill still sends SelectFormat when tapped. A format counts as gated
            // when ShareExportGate.gateFor returns non-null for it.
            FormatPill(
                label = stringResource(pill.label),
                selected = state.selectedFormat == pill.format,
                enabled = enabled,
                showProBadge = ShareExportGate.gateFor(pill.format) != null && !state.isPro,
                onClick = { onEvent(ShareContract.Event.SelectFormat(pill.format)) },
            )
        }
    }
}

/** One pill: selected = primary tint + primary text + primary 0.3 border; unselected = surface + outline. */
@Composable
private fun FormatPill(
    label: String,
    selected: Boolean,
    enabled: Boolean,
    showProBadge: Boolean,
    onClick: () -> Unit,
) {
    // RoundedCornerShape(50) is a percentage, so both ends stay fully round at any pill height. In
    // the modifier chain, clip comes before clickable so the ripple stays inside the pill, and
    // padding comes after clickable so the padded area is also tappable.
    val shape = RoundedCornerShape(50)
    val bg = if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.1f) else MaterialTheme.colorScheme.surfaceColorAtElevation(1.dp)
    val border = if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.3f) else MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.15f)
    val textColor = when {
        // The disabled check runs first. A pill that is selected but disabled, such as SRT after
        // the transcript is switched off, shows dimmed text while keeping the selected background
        // and border.
        !enabled -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
        selected -> MaterialTheme.colorScheme.primary
        else -> MaterialTheme.colorScheme.onSurface
    }
    Row(
        modifier = Modifier
            .clip(shape)
            .background(bg, shape)
            .border(1.dp, border, shape)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = label,
            color = textColor,
            softWrap = false,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
        )
        // The 6dp gap is added only with the badge, so unbadged pills carry no trailing space.
        if (showProBadge) {
            Spacer(Modifier.width(6.dp))
            ProBadge()
        }
    }
}

/** The toggle-style "Include" card: [SectionCard] of label+switch rows separated by dividers. */
@Composable
private fun IncludeCard(
    state: ShareContract.State,
    onEvent: (ShareContract.Event) -> Unit,
) {
    // Rows are collected as composable lambdas before anything is drawn. This lets the divider
    // loop below see only the rows that exist. For example, with summary and transcript both
    // available, timed segments and a non-insight recording, there are 7 rows and 6 dividers. With
    // nothing available, only the branding row remains and no divider appears.
    val rows = buildList<@Composable () -> Unit> {
        if (state.summaryAvailable) {
            add {
                // The summary switch is disabled while SRT is the selected format, but its checked
                // value still shows options.includeSummary.
                ToggleRow(
                    title = stringResource(Res.string.share_export_include_summary),
                    checked = state.options.includeSummary,
                    enabled = state.selectedFormat != ShareFormat.SRT,
                    onCheckedChange = { onEvent(ShareContract.Event.ToggleIncludeSummary(it)) },
                )
            }
        }
        // The transcript toggle appears only when a summary is available too. A recording with a
        // transcript but no summary gets no transcript row at all.
        if (state.transcriptAvailable && state.summaryAvailable) {
            add {
                // A blank contentLabel, or one equal to the literal "Transcript", falls back to
                // the localized resource title. Any other label is shown as is and passed on as
                // maskTitle, so it is hidden in session replay.
                val isLabelAvailable = state.contentLabel.isNotBlank() && state.contentLabel != "Transcript"
                val title = if (isLabelAvailable)
                    state.contentLabel else stringResource(Res.string.share_export_include_transcript)
                ToggleRow(
                    title = title,
                    checked = state.options.includeTranscript,
                    onCheckedChange = { onEvent(ShareContract.Event.ToggleIncludeTranscript(it)) },
                    maskTitle = isLabelAvailable,
                )
            }
        }
        // Per-segment formatting options apply only to transcripts with timed segments;
        // they are hidden for insights.
        if (state.hasSegments && !state.isInsight) {
            // Both flags are read once while the list is built and shared by the four per-segment
            // rows. Speaker names, timestamps and merge lines are enabled only with the transcript
            // on and monologue off. For example, with the transcript on and monologue on, those
            // three are disabled and monologue itself stays enabled.
            val transcriptOn = state.options.includeTranscript
            val perSegmentEnabled = transcriptOn && !state.options.monologueMode
            add {
                ToggleRow(
                    title = stringResource(Res.string.share_option_speaker_names),
                    checked = state.options.showSpeakerNames,
                    enabled = perSegmentEnabled,
                    onCheckedChange = { onEvent(ShareContract.Event.ToggleSpeakerNames(it)) },
                )
            }
            add {
                ToggleRow(
                    title = stringResource(Res.string.share_option_timestamps),
                    checked = state.options.showTimestamps,
                    enabled = perSegmentEnabled,
                    onCheckedChange = { onEvent(ShareContract.Event.ToggleTimestamps(it)) },
                )
            }
            add {
                ToggleRow(
                    title = stringResource(Res.string.share_export_merge_lines),
                    checked = state.options.mergeSpeakers,
                    enabled = perSegmentEnabled,
                    onCheckedChange = { onEvent(ShareContract.Event.ToggleMergeSpeakers(it)) },
                )
            }
            // Monologue depends only on transcriptOn, so it stays switchable while it disables the
            // other three, and turning it off enables them again.
            add {
                ToggleRow(
                    title = stringResource(Res.string.share_option_monologue),
                    checked = state.options.monologueMode,
                    enabled = transcriptOn,
                    onCheckedChange = { onEvent(ShareContract.Event.ToggleMonologueMode(it)) },
                )
            }
        }
        add {
            // The branding row is always added last, whatever the format or availability flags.
            // Non-Pro users see a Pro badge next to it, but the switch itself is not disabled
            // here.
            ToggleRow(
                title = stringResource(Res.string.share_export_remove_branding),
                checked = state.options.removeBranding,
                onCheckedChange = { onEvent(ShareContract.Event.ToggleRemoveBranding(it)) },
                trailingBadge = if (!state.isPro) ({ ProBadge() }) else null,
            )
        }
    }
    SectionCard {
        // A divider is drawn before every row except the first, so dividers sit only between rows
        // and never at the card's edges.
        rows.forEachIndexed { index, row ->
            if (index > 0) SectionDivider()
            row()
        }
    }
}

/** A label + [ZenteTroSwitch] row. When [enabled] is false the label dims to 0.38 and the switch disables. */
@Composable
private fun ToggleRow(
    title: String,
    checked: Boolean,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit,
    trailingBadge: (@Composable () -> Unit)? = null,
    maskTitle: Boolean = false,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The inner row takes all width left after the 12dp spacer and the switch, so the switch
        // stays right-aligned whatever the title length.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f, fill = false) lets a long title shrink and wrap instead of pushing the
            // badge or switch away. A short title keeps its natural width, so the badge sits right
            // after the text rather than at the far edge.
            Text(
                text = title,
                modifier = Modifier
                    .weight(1f, fill = false)
                    .then(if (maskTitle) Modifier.replayMask() else Modifier),
                color = if (enabled) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f),
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
            )
            if (trailingBadge != null) {
                Spacer(Modifier.width(8.dp))
                trailingBadge()
            }
        }
        Spacer(Modifier.width(12.dp))
        // The same enabled flag that dims the title also disables the switch, so a dimmed row
        // never changes its option.
        ZenteTroSwitch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = enabled,
        )
    }
}

/**
 * The collapsible Preview card. Control row is plain text + an up/down chevron. Tapping the row
 * toggles the expandable body beneath, showing [ShareContract.State.previewText] in a monospace box.
 */
@Composable
private fun PreviewSection(
    state: ShareContract.State,
    onEvent: (ShareContract.Event) -> Unit,
) {
    SectionCard {
        // The whole header row is the tap target. It only sends TogglePreview, because expansion
        // is read back from state.previewExpanded, not held locally.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onEvent(ShareContract.Event.TogglePreview) }
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                text = stringResource(Res.string.share_export_preview),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
            )
            // The chevron points up while expanded and down while collapsed. It has no content
            // description because the Preview text beside it labels the row.
            Icon(
                imageVector = if (state.previewExpanded) AppIcons.keyboardArrowUpRounded.material else AppIcons.chevronDown.material,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // When collapsed, neither the divider nor any body is composed, so the preview text is not
        // measured or masked until the user expands it.
        if (state.previewExpanded) {
            SectionDivider()
            // The choice of body follows selectedFormat. Switching to or from AUDIO while expanded
            // swaps between the audio note and the text render without collapsing.
            if (state.selectedFormat == ShareFormat.AUDIO) {
                // Audio export has no text render, so state plainly what will be shared.
                AudioPreviewRow(state)
            } else {
                PreviewBody(state)
            }
        }
    }
}

/** "Output <wordcount>" header + the preview text, capped to [PREVIEW_CHAR_LIMIT] characters. */
@Composable
private fun PreviewBody(state: ShareContract.State) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // SpaceBetween pushes the word count to the far end of the row, opposite the Output
            // label.
            Text(
                text = stringResource(Res.string.share_preview_output),
                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // state.wordCount is passed into the share_preview_words format string, not computed
            // from the possibly truncated text shown below.
            Text(
                text = stringResource(Res.string.share_preview_words, state.wordCount),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
            )
        }

        Spacer(Modifier.height(12.dp))

        // Truncation is recomputed only when the full preview text changes.
        val previewText = state.previewText
        // Text up to PREVIEW_CHAR_LIMIT characters is shown unchanged. Longer text is cut to the
        // limit, stripped of trailing whitespace, and given a newline plus an ellipsis. For
        // example, 3,500 characters whose 3,000th is a space shows 2,999 characters, a line break
        // and the ellipsis.
        val visiblePreview = remember(previewText) {
            if (previewText.length <= PREVIEW_CHAR_LIMIT) previewText
            else previewText.take(PREVIEW_CHAR_LIMIT).trimEnd() + "\n…"
        }
        Text(
            text = visiblePreview,
            modifier = Modifier
                .fillMaxWidth()
                // The rendered text is recording content — mask it in session replay.
                .replayMask(),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f),
            style = MaterialTheme.typography.bodySmall.copy(
                fontFamily = FontFamily.Monospace,
                lineHeight = 18.sp,
            ),
        )
    }
}

/** Audio-export preview: a primary-tinted icon + up to two lines describing what will be shared. */
@Composable
private fun AudioPreviewRow(state: ShareContract.State) {
    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        PlatformIcon(
            AppIcons.volumeUp,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary,
            modifier = Modifier.size(24.dp),
        )
        Spacer(Modifier.width(12.dp))
        // For audio, previewText is a format argument of share_audio_preview rather than text
        // shown on its own. Anything past two lines ends in an ellipsis.
        Text(
            text = stringResource(Res.string.share_audio_preview, state.previewText),
            color = MaterialTheme.colorScheme.onSurface,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** Full-width primary CTA pinned via the Scaffold `bottomBar`; shows a spinner while an export is in flight. */
@Composable
private fun ShareButton(
    state: ShareContract.State,
    onEvent: (ShareContract.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The button is clickable only when no export is running and canShare is true. While
    // isExporting is set, further taps do not send OnShareClick.
    Button(
        onClick = { onEvent(ShareContract.Event.OnShareClick) },
        enabled = !state.isExporting && state.canShare,
        modifier = modifier.heightIn(min = 52.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
        ),
    ) {
        // The spinner replaces both icon and label, and is sized at 20dp so the button keeps its
        // 52dp minimum height. It uses onPrimary to stay visible on the primary container.
        if (state.isExporting) {
            AppCircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp,
            )
        } else {
            PlatformIcon(AppIcons.shareOutlined, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            // The selected format's label is placed into the share_export_button string, so the
            // call to action names the format that will be exported.
            Text(
                text = stringResource(Res.string.share_export_button, formatLabel(state.selectedFormat)),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
            )
        }
    }
}

/** Human label for the chosen format, substituted into the CTA. */
@Composable
private fun formatLabel(format: ShareFormat): String = stringResource(
    when (format) {
        // The when is an exhaustive expression over ShareFormat, so any new format needs a branch
        // here. These mappings match the labels used for the pills in FormatPillRow.
        ShareFormat.PDF -> Res.string.share_format_pdf
        ShareFormat.DOCX -> Res.string.share_export_format_word
        ShareFormat.TXT -> Res.string.share_format_txt
        ShareFormat.MARKDOWN -> Res.string.share_format_md
        ShareFormat.SRT -> Res.string.share_export_format_subtitles
        ShareFormat.AUDIO -> Res.string.share_format_audio
    },
)

/** Max characters rendered inline in the preview body. */
private const val PREVIEW_CHAR_LIMIT = 3_000
