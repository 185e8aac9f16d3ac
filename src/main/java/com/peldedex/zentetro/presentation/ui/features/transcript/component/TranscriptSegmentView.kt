/*
 * Renders a meeting transcript as a column of segment blocks, each with an optional speaker row
 * (avatar and name) on the left, the segment's start time on the right, and the segment text
 * below. TranscriptSegmentsList decides once whether names appear for the whole list, matches each
 * segment to a SpeakerIdentity by label, and passes the segment's position as its line index.
 * TranscriptSegmentView resolves the shown name, builds the header and makes the text tappable
 * when an onLineClick callback is given. SpeakerLabelText draws the name and, for guessed names,
 * adds a prefix, a dotted underline and a spoken description. Both the speaker label and the
 * segment text go through replayMask.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.domain.model.FontSize
import com.peldedex.zentetro.domain.model.scaledBy
import com.peldedex.zentetro.domain.model.speaker.SpeakerDisplay
import com.peldedex.zentetro.domain.model.speaker.SpeakerName
import com.peldedex.zentetro.domain.model.speaker.resolveSpeakerDisplay
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.overlay.OverlayAnchor
import com.peldedex.zentetro.presentation.overlay.overlayAnchor
import com.peldedex.zentetro.presentation.ui.component.avatar.AvatarKind
import com.peldedex.zentetro.presentation.ui.component.avatar.PersonAvatar
import com.peldedex.zentetro.presentation.ui.features.transcript.model.SpeakerIdentity
import com.peldedex.zentetro.presentation.ui.features.transcript.model.SpeakerKind
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptSegment
import com.peldedex.zentetro.presentation.ui.features.transcript.model.distinctSpeakerLabels

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.note_segment_edit_title
import zentetro.composeapp.generated.resources.speaker_guessed_name_cd
import zentetro.composeapp.generated.resources.speaker_you

import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview

/**
 * Draws one segment block. The avatar appears only when a SpeakerIdentity is passed, but the name
 * label is drawn whenever showSpeaker is true. lineIndex is used only as the argument handed to
 * onLineClick.
 */
@Composable
fun TranscriptSegmentView(
    segment: TranscriptSegment,
    onSpeakerClick: (String) -> Unit,
    modifier: Modifier = Modifier,
    fontSize: FontSize = FontSize.NORMAL,
    speakerNames: Map<String, SpeakerName> = emptyMap(),
    profileName: String? = null,
    showSpeaker: Boolean = true,
    readOnly: Boolean = false,
    speakerModifier: Modifier = Modifier,
    speaker: SpeakerIdentity? = null,   // identidad semántica (SELF/UNNAMED/PERSON + nombre)
    onLineClick: ((Int) -> Unit)? = null,
    lineIndex: Int = 0
) {
    // The localized "you" label is read in composition and handed to resolveSpeakerDisplay
    // together with the raw label, the name map and the profile name. The result supplies the text
    // and the isGuessed flag that SpeakerLabelText uses.
    val youLabel = stringResource(Res.string.speaker_you)
    val display = resolveSpeakerDisplay(segment.speaker, speakerNames, profileName, youLabel)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // With the speaker shown, SpaceBetween pushes the name and the time to opposite ends.
        // Without it, the time is the only child, and End keeps it right-aligned.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = if (showSpeaker) Arrangement.SpaceBetween else Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (showSpeaker) {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // speaker is null when no identity in the list matches this segment's label;
                    // the row then starts directly with the name, without the 8 dp gap.
                    if (speaker != null) {
                        PersonAvatar(
                            name = speaker.displayName,
                            kind = speaker.kind.toAvatarKind(),
                            size = 24.dp
                        )
                        Spacer(Modifier.width(8.dp))
                    }
                    SpeakerLabelText(
                        display = display,
                        label = segment.speaker,
                        onSpeakerClick = onSpeakerClick,
                        readOnly = readOnly,
                        modifier = speakerModifier,
                    )
                }
            }
            // The start time is drawn in both modes, so every block keeps a header row even when
            // names are hidden.
            Text(
                text = segment.startFormatted,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        Spacer(Modifier.height(4.dp))

        // Read whether or not onLineClick is set; it is used only as the accessibility click label
        // of the text.
        val editLabel = stringResource(Res.string.note_segment_edit_title)

        // Con onLineClick, todo el cuerpo del mensaje es clicable y abre el editor de la línea.
        val contentModifier = if (onLineClick != null) {
            val interactionSource = remember { MutableInteractionSource() }
            // Both branches end with replayMask, so the text is masked whether or not it is
            // tappable.
            Modifier.clickable(
                interactionSource = interactionSource,
                // Sin indicación visual propia.
                indication = null,
                onClickLabel = editLabel,
                role = Role.Button,
            ) { onLineClick(lineIndex) }.replayMask()
        } else Modifier.replayMask()
        // Only the segment text is scaled: its size is bodyMedium's size scaled by the chosen
        // FontSize, while the name and time keep their theme sizes.
        Text(
            text = segment.text,
            modifier = contentModifier,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = MaterialTheme.typography.bodyMedium.fontSize.scaledBy(fontSize),
            ),
        )
    }
}

/** SpeakerKind → AvatarKind (1:1). */
fun SpeakerKind.toAvatarKind(): AvatarKind = when (this) {
    // The when is an expression body with no else branch, so a new SpeakerKind value stops
    // compilation here until it is mapped.
    SpeakerKind.SELF -> AvatarKind.SELF
    SpeakerKind.UNNAMED -> AvatarKind.UNNAMED
    SpeakerKind.PERSON -> AvatarKind.PERSON
}

/** Speaker name in semi-bold primary color, clickable for rename unless read-only.
 *  (The speaker's avatar renders separately via [PersonAvatar] from the segment's [SpeakerIdentity].)
 *  When the name is guessed, it shows a "✦ " prefix, a dotted underline and a content description. */
@Composable
private fun SpeakerLabelText(
    display: SpeakerDisplay,
    label: String,
    onSpeakerClick: (String) -> Unit,
    readOnly: Boolean,
    modifier: Modifier = Modifier
) {
    val speakerColor = MaterialTheme.colorScheme.primary
    val guessedCd = if (display.isGuessed) {
        stringResource(Res.string.speaker_guessed_name_cd, display.text)
    } else null
    val density = LocalDensity.current
    // drawBehind works in pixels, so the dp sizes are converted here. Dash and gap share one
    // value; at density 2.0 that gives 6 px on, 6 px off, with a 2 px stroke.
    val dashPx = with(density) { 3.dp.toPx() }
    val strokePx = with(density) { 1.dp.toPx() }

    /* Replay-masked, rounded target that tracks the text width.
     * `clip` before `clickable` → the ripple stays within the rounded shape.
     * In read-only there is no rename: it renders as plain text, without interaction. */
    var labelModifier = modifier.replayMask().clip(RoundedCornerShape(4.dp))
    // onSpeakerClick receives the raw segment label, not the displayed name, so renaming is keyed
    // on the label.
    if (!readOnly) {
        labelModifier = labelModifier.clickable { onSpeakerClick(label) }
    }
    // This padding comes after clip and clickable, so the extra 2 dp above and below falls inside
    // the clipped, clickable area and enlarges the touch target.
    labelModifier = labelModifier.padding(horizontal = 0.dp, vertical = 2.dp)
    // drawBehind is added after the padding, so it draws inside it. size is the text's own bounds,
    // and the line at size.height runs along the text's bottom edge across its full width.
    if (display.isGuessed) labelModifier =
        labelModifier.drawBehind {  // bottom dotted underline
            val y = size.height
            drawLine(
                color = speakerColor, start = Offset(0f, y),
                end = Offset(size.width, y), strokeWidth = strokePx,
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(dashPx, dashPx))
            )
        }.semantics { contentDescription = guessedCd ?: "" }

    // The "✦ " prefix exists only in the visible text. For guessed names, the contentDescription
    // set above gives the localized description instead.
    Text(
        text = if (display.isGuessed) "✦ ${display.text}" else display.text,
        modifier = labelModifier,
        color = speakerColor,
        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
    )
}

/** Transcript as a list of blocks separated by space (no lines). */
@Composable
fun TranscriptSegmentsList(
    segments: List<TranscriptSegment>,
    onSpeakerClick: (String) -> Unit,
    modifier: Modifier = Modifier,
    fontSize: FontSize = FontSize.NORMAL,
    speakerNames: Map<String, SpeakerName> = emptyMap(),
    profileName: String? = null,
    readOnly: Boolean = false,
    hideSingleSpeaker: Boolean = false,  // if true, only shows the name when > 1 distinct speaker
    speakers: List<SpeakerIdentity> = emptyList(), // identidad semántica de la reunión
    onLineClick: ((Int) -> Unit)? = null,
) {
    // When hideSingleSpeaker=true, the name shows ONLY if > 1 distinct speaker in segments.
    val showSpeaker = remember(segments, hideSingleSpeaker) {
        // For example, with hideSingleSpeaker true and every segment carrying the same label, the
        // size is 1 and no block shows a name or avatar; a second label makes all blocks show
        // them. The value is recomputed only when segments or the flag change.
        !hideSingleSpeaker || segments.distinctSpeakerLabels().size > 1
    }
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The index is both the line index given to onLineClick and the test for the overlay
        // anchor, so only the first block's label carries the anchor. The speaker lookup keeps the
        // first identity whose label matches; with no match, that block has no avatar.
        segments.forEachIndexed { index, segment ->
            TranscriptSegmentView(
                segment = segment,
                onSpeakerClick = onSpeakerClick,
                fontSize = fontSize,
                speakerNames = speakerNames,
                profileName = profileName,
                showSpeaker = showSpeaker,
                readOnly = readOnly,
                // Anchors the speakers overlay to the first speaker label.
                speakerModifier = if (index == 0) Modifier.overlayAnchor(OverlayAnchor.NOTE_SPEAKERS) else Modifier,
                speaker = speakers.firstOrNull { it.label == segment.speaker },
                onLineClick = onLineClick,
                lineIndex = index,
            )
        }
    }
}

// ───── Previews ─────
// Their bodies are the lambdas of ComposableSingletons$TranscriptSegmentViewKt, passed as they are:
// a lambda written here would make the compose compiler generate a class of that name too.

@Preview
@Composable
private fun TranscriptSegmentViewPreview() {
    // Each preview wraps its content in MaterialTheme with default colors and typography, which
    // the segment views read through MaterialTheme.colorScheme and MaterialTheme.typography.
    MaterialTheme(content = `ComposableSingletons$TranscriptSegmentViewKt`.`lambda$_1840692591`)
}

@Preview
@Composable
private fun TranscriptSegmentsListPreview() {
    MaterialTheme(content = `ComposableSingletons$TranscriptSegmentViewKt`.`lambda$_1883750773`)
}

@Preview
@Composable
private fun TranscriptSegmentViewLongTextPreview() {
    MaterialTheme(content = `ComposableSingletons$TranscriptSegmentViewKt`.`lambda$_1535721080`)
}

