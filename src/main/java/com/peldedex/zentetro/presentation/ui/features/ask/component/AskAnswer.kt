/*
 * Renders the ask screen's conversation pieces: a right-aligned user prompt bubble and an
 * assistant answer built from a scope disclosure line, an answer bubble, horizontally scrolling
 * source cards and a copy/rating row. AskAnswerBlock reads the message's status, text, sources,
 * disclosure and feedback to decide which of these pieces appear, and it passes every click back
 * out through callbacks. None of the pieces keep UI state of their own apart from remembered
 * derived values and the typing animation. The same source list feeds both the citation numbers
 * given to the markdown text and the cards' keys. The user prompt and any folder names are masked
 * in session replay.
 */
package com.peldedex.zentetro.presentation.ui.features.ask.component

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.domain.model.ask.AskFeedback
import com.peldedex.zentetro.domain.model.ask.AskMessageStatus
import com.peldedex.zentetro.domain.model.ask.AskSource
import com.peldedex.zentetro.domain.model.ask.AskTimeRange
import com.peldedex.zentetro.platform.format.LocalizedDateFormatter
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.CitationMarkdownText
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.Icon
import com.peldedex.zentetro.presentation.ui.features.ask.AskDisclosure
import com.peldedex.zentetro.presentation.ui.features.ask.AskErrorUi
import com.peldedex.zentetro.presentation.ui.features.ask.AskMessageUi
import com.peldedex.zentetro.presentation.ui.features.home.timeline.CompactDuration
import com.peldedex.zentetro.presentation.ui.features.home.timeline.compactDuration
import kotlinx.datetime.LocalDateTime
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.ask_rate_good
import zentetro.composeapp.generated.resources.ask_rate_not_good
import zentetro.composeapp.generated.resources.ask_read_notes
import zentetro.composeapp.generated.resources.ask_read_notes_partial
import zentetro.composeapp.generated.resources.ask_scope_label_folder_range
import zentetro.composeapp.generated.resources.ask_truncated_hint
import zentetro.composeapp.generated.resources.common_copy
import zentetro.composeapp.generated.resources.common_retry
import zentetro.composeapp.generated.resources.f7_duration_hours_minutes
import zentetro.composeapp.generated.resources.f7_duration_minutes
import zentetro.composeapp.generated.resources.f7_duration_seconds
import org.jetbrains.compose.resources.pluralStringResource
import org.jetbrains.compose.resources.stringResource

/** Assistant answer block: markdown text with citation links, disclosure line,
 *  source cards, actions row, and error. */

@Composable
fun AskAnswerBlock(
    message: AskMessageUi,
    showThumbs: Boolean,
    onCitationClick: (Int) -> Unit,
    onSourceClick: (AskSource) -> Unit,
    onCopy: () -> Unit,
    onRate: (Boolean) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The disclosure line is shown first, and only when the message carries one.
        message.disclosure?.let { AskDisclosureLine(it) }
        // The bubble is always composed and decides on its own between the typing dots, the text
        // and the error, so a sent answer with blank text and no error adds an empty child here.
        AskAnswerBubble(message, onCitationClick, onRetry)
        // An empty source list skips the row entirely, so no empty LazyRow takes part in the
        // column's 6.dp spacing.
        if (message.sources.isNotEmpty()) AskSourceCards(message.sources, onSourceClick)
        // Copy and rating are offered only for a finished, non-blank answer, never while loading,
        // after a failure or for empty text.
        if (message.status == AskMessageStatus.SENT && message.text.isNotBlank()) {
            AskActionsRow(message.feedback, showThumbs, onCopy, onRate)
        }
    }
}

@Composable
fun AskUserBubble(text: String, modifier: Modifier = Modifier) {
    // The full-width Box with CenterEnd pushes the bubble to the right edge, and the 520.dp cap
    // makes long prompts wrap instead of spanning wide screens.
    Box(modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
        Surface(
            modifier = Modifier.widthIn(max = 520.dp),
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surfaceVariant,
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
        ) {
            Text(
                text,
                // User prompt text is masked in session replay
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp).replayMask(),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

/**
 * Shows the typing dots, the cited markdown text and a failure message with an optional retry,
 * stacked in one column.
 */
@Composable
fun AskAnswerBubble(
    message: AskMessageUi,
    onCitationClick: (Int) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The set is rebuilt only when the sources list changes; sources numbered 1, 2 and 4 give {1,
    // 2, 4} as the numbers CitationMarkdownText is told are valid.
    val validN = remember(message.sources) { message.sources.map { it.n }.toSet() }
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
        // The dots appear only while nothing has arrived yet; as soon as any non-blank text
        // streams in, the markdown replaces them even though the status is still LOADING.
        if (message.text.isBlank() && message.status == AskMessageStatus.LOADING) {
            TypingIndicator()
        } else if (message.text.isNotBlank()) {
            CitationMarkdownText(
                text = message.text,
                validNumbers = validN,
                onCitationClick = onCitationClick,
            )
        }
        // The error is read into a local so the null check below narrows it for errorText and
        // error.retryable.
        val error = message.error
        // An error is displayed only with FAILED status, and the retry button is added only when
        // that error is marked retryable.
        if (message.status == AskMessageStatus.FAILED && error != null) {
            Text(
                errorText(error),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
            if (error.retryable) {
                TextButton(onClick = onRetry) { Text(stringResource(Res.string.common_retry)) }
            }
        }
    }
}

@Composable
fun AskDisclosureLine(disclosure: AskDisclosure, modifier: Modifier = Modifier) {
    // A missing range is labelled as all time.
    val rangeLabel = askRangeLabel(disclosure.range ?: AskTimeRange.ALL_TIME)
    // With no folders the scope is just the range label; otherwise the folder names joined with ",
    // " and the range label fill the folder-and-range format.
    val scope = if (disclosure.folderNames.isEmpty()) {
        rangeLabel
    } else {
        stringResource(
            Res.string.ask_scope_label_folder_range,
            disclosure.folderNames.joinToString(", "),
            rangeLabel
        )
    }
    // Full means nothing was truncated and every note in scope was read. For example, 12 read of
    // 12 is full, 8 of 12 is partial, and 12 of 12 with truncated set is still partial.
    val full = !disclosure.truncated && disclosure.notesRead >= disclosure.notesInScope
    val line = if (full) {
        // notesRead is both the plural quantity and the first format argument, followed by the
        // scope text.
        pluralStringResource(Res.plurals.ask_read_notes, disclosure.notesRead, disclosure.notesRead, scope)
    } else {
        // The partial form shows both counts, read and in scope, followed by the scope text.
        stringResource(Res.string.ask_read_notes_partial, disclosure.notesRead, disclosure.notesInScope, scope)
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Masking is added only when folder names are part of the line, since a range-only label
        // carries no folder names.
        Text(
            line,
            // Folder names in the disclosure are masked in session replay
            modifier = if (disclosure.folderNames.isNotEmpty()) Modifier.replayMask() else Modifier,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        // The truncation hint is drawn under the count line at 70% of the muted text colour.
        if (disclosure.truncated) {
            Text(
                stringResource(Res.string.ask_truncated_hint),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

@Composable
fun AskSourceCards(
    sources: List<AskSource>,
    onClick: (AskSource) -> Unit,
    modifier: Modifier = Modifier
) {
    LazyRow(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(0.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Cards are keyed by n, so each n must be unique in the list because LazyRow rejects
        // duplicate keys.
        items(sources, key = { it.n }) { source -> AskSourceCard(source, onClick) }
    }
}

@Composable
fun AskActionsRow(
    feedback: AskFeedback?,
    showThumbs: Boolean,
    onCopy: () -> Unit,
    onRate: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // Copy is always available in this row, whatever showThumbs is.
        IconButton(onClick = onCopy, modifier = Modifier.size(44.dp)) {
            Icon(AppIcons.copy.material, contentDescription = stringResource(Res.string.common_copy))
        }
        if (showThumbs) {
            // With null feedback both thumbs are outlined and muted; the chosen one becomes filled
            // and tinted primary.
            val good = feedback == AskFeedback.GOOD
            val notGood = feedback == AskFeedback.NOT_GOOD
            // Clicks always report true or false; whether tapping the already chosen thumb clears
            // it is left to onRate's handler.
            IconButton(onClick = { onRate(true) }, modifier = Modifier.size(44.dp)) {
                Icon(
                    if (good) AppIcons.thumbUp.material else AppIcons.thumbUpOutlined.material,
                    contentDescription = stringResource(Res.string.ask_rate_good),
                    modifier = Modifier.size(20.dp),
                    tint = if (good) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            IconButton(onClick = { onRate(false) }, modifier = Modifier.size(44.dp)) {
                Icon(
                    if (notGood) AppIcons.thumbDown.material else AppIcons.thumbDownOutlined.material,
                    contentDescription = stringResource(Res.string.ask_rate_not_good),
                    modifier = Modifier.size(20.dp),
                    tint = if (notGood) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Resolves the error's string resource, using formatArg as its single format argument when
 * present.
 */
@Composable
private fun errorText(error: AskErrorUi): String {
    val res = error.message
    val arg = error.formatArg
    // Without a format argument the resource is used as is.
    return if (arg != null) stringResource(res, arg) else stringResource(res)
}

/**
 * Converts whole seconds to a localized compact duration label, or null when compactDuration gives
 * no value.
 */
@Composable
private fun durationLabel(seconds: Int): String? = when (val d = compactDuration(seconds.toDouble())) {
    null -> null
    is CompactDuration.Seconds -> stringResource(Res.string.f7_duration_seconds, d.seconds)
    is CompactDuration.Minutes -> stringResource(Res.string.f7_duration_minutes, d.minutes)
    is CompactDuration.HoursMinutes -> stringResource(Res.string.f7_duration_hours_minutes, d.hours, d.minutes)
}

/** Weekday of the source and its duration, joined with a middle dot; null when both are missing. */
@Composable
fun askSourceMeta(source: AskSource): String? {
    // The language tag is a remember key, so the weekday is formatted again when the locale
    // changes.
    val tag = Locale.current.toLanguageTag()
    val day = remember(source.dateTime, tag) {
        // Only the first 19 characters are parsed, which drops anything after the seconds field; a
        // parse or format failure gives a null day rather than an exception.
        source.dateTime?.let { raw ->
            runCatching {
                LocalizedDateFormatter.weekday(LocalDateTime.parse(raw.take(19)).date, tag)
            }.getOrNull()?.replaceFirstChar { it.titlecase() }
        }
    }
    // A missing durationSec, or one compactDuration cannot represent, leaves the duration part
    // null.
    val duration = source.durationSec?.let { durationLabel(it) }
    // Null parts are dropped, so a day D and a duration L give "D · L", one of them gives just
    // that part, and neither gives an empty string that ifBlank turns into null.
    return listOfNotNull(day, duration).joinToString(" \u00b7 ").ifBlank { null }
}

/** Three dots pulsing in opacity with staggered delays. */
@Composable
private fun TypingIndicator(modifier: Modifier = Modifier) {
    // One infinite transition drives all three dots.
    val transition = rememberInfiniteTransition()
    Row(
        modifier = modifier.padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each dot fades between 0.25 and 1 over 600 ms and back, with start delays of 0, 150 and
        // 300 ms so the pulse runs left to right.
        repeat(3) { index ->
            val alpha by transition.animateFloat(
                initialValue = 0.25f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 600, delayMillis = index * 150),
                    repeatMode = RepeatMode.Reverse,
                ),
            )
            // The alpha is applied ahead of the clip and the background, so the whole 8.dp circle
            // fades.
            Box(
                Modifier
                    .size(8.dp)
                    .alpha(alpha)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.onSurfaceVariant)
            )
        }
    }
}
