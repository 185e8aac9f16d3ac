package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em

import com.peldedex.zentetro.domain.model.ask.AskSource
import com.peldedex.zentetro.platform.replay.replayMask

// Renders answer text with light Markdown (headings, bullets, numbered
// lists, bold, italic) and turns bracketed citation markers such as
// `[1]`, `[2][3]` or `[3, 5, 7]` into small superscript chips, each of
// which is clickable on its own.

private const val THIN = "\u2009"

// A run of bracketed marker groups together with at most one space
// preceding it, so removing a marker leaves no doubled gap.
private val markerGroup = Regex(" ?((?:\\[\\d{1,3}(?:\\s*,\\s*\\d{1,3})*])+)")
private val markerNumber = Regex("\\d{1,3}")

// Bold, then underscore italic, then a run of single-number markers
// (`[1][2]`) that is split per number by the caller.
private val inline = Regex("\\*\\*(.+?)\\*\\*|_([^_\\n]+)_|((?:\\[\\d{1,3}])+)")

/**
 * At most three leading spaces are allowed, and the hashes must be followed by whitespace, so
 * "#tag" stays plain text.
 */
private val headingLine = Regex("^\\s{0,3}#{1,6}\\s+(.*)$")
private val bulletLine = Regex("^(\\s*)[-*]\\s+(.*)$")
private val numberedLine = Regex("^(\\s*)(\\d+)\\.\\s+(.*)$")

/**
 * Drops every inline citation marker entirely, together with one space
 * directly in front of it, so the result is plain text.
 */
fun stripCitationMarkers(text: String): String = text.replace(markerGroup, "")

/**
 * Rewrites every marker group in [text] to keep ONLY numbers contained in
 * [valid], each written as its own bracket (`[2][3]`). A marker left with
 * no valid number is removed entirely, including the space before it.
 */
private fun normaliseMarkers(text: String, valid: Set<Int>): String =
    markerGroup.replace(text) { match ->
        val nums = markerNumber.findAll(match.groupValues[1])
            .mapNotNull { it.value.toIntOrNull() }
            .filter { it in valid }
            .toList()
        // Keeps the leading space only when a valid number survives, so "see [9, 2]" with valid
        // {2} becomes "see [2]", and "see [9]" becomes "see".
        if (nums.isEmpty()) "" else match.value.takeWhile { it == ' ' } + nums.joinToString("") { "[$it]" }
    }

/**
 * Builds the styled text for [text]: markers are first reduced to
 * [validNumbers], then each line is rendered with its Markdown styling
 * and every citation number becomes a link that calls [onCitationClick].
 */
fun buildCitationAnnotated(
    text: String,
    validNumbers: Set<Int>,
    chipStyle: SpanStyle = SpanStyle(),
    onCitationClick: (Int) -> Unit = {},
): AnnotatedString {
    // Normalising first means the inline pass only ever sees single-number brackets, so "[3, 5]"
    // reaches it as "[3][5]" and gets one link per number.
    val prepared = normaliseMarkers(text, validNumbers)
    return buildAnnotatedString {
        // lines() also splits on "\r\n", and the lines are joined back with "\n" only. Empty input
        // gives a single empty line.
        prepared.lines().forEachIndexed { index, rawLine ->
            if (index > 0) append("\n")
            // The patterns are tried in the order of the when branches. A heading wins over list
            // forms, and "-" or "*" bullets win over numbered items.
            val heading = headingLine.matchEntire(rawLine)
            val bullet = bulletLine.matchEntire(rawLine)
            val numbered = numberedLine.matchEntire(rawLine)
            when {
                heading != null -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    appendInline(heading.groupValues[1], chipStyle, onCitationClick)
                }
                bullet != null -> {
                    // Keeps the original indentation so nested items still line up. Only the
                    // marker is replaced by a bullet sign.
                    append(bullet.groupValues[1])
                    append("• ")
                    appendInline(bullet.groupValues[2], chipStyle, onCitationClick)
                }
                numbered != null -> {
                    append(numbered.groupValues[1])
                    // The item number is copied as written, not renumbered, so "3." stays "3."
                    // even if it is the first item.
                    append(numbered.groupValues[2])
                    append(". ")
                    appendInline(numbered.groupValues[3], chipStyle, onCitationClick)
                }
                else -> appendInline(rawLine, chipStyle, onCitationClick)
            }
        }
    }
}

private fun AnnotatedString.Builder.appendInline(
    text: String,
    chipStyle: SpanStyle,
    onCitationClick: (Int) -> Unit,
) {
    var cursor = 0
    for (match in inline.findAll(text)) {
        // An underscore pair touching a letter or digit on either side
        // (like "HF_model_name") is not italic markup; such a match is
        // skipped and its text is appended as-is with the following prose.
        val inner = match.groups[2]?.value
        // Only italic matches are checked; bold and marker matches are never skipped. When a match
        // is skipped, cursor stays put, so its text is copied later along with the next stretch of
        // prose.
        val looksLikeLiteralUnderscore = inner != null &&
            (text.getOrNull(match.range.first - 1)?.isLetterOrDigit() == true ||
                text.getOrNull(match.range.last + 1)?.isLetterOrDigit() == true)
        if (!looksLikeLiteralUnderscore) {
            if (cursor < match.range.first) append(text.substring(cursor, match.range.first))
            when {
                match.groups[1] != null -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    // Bold content is parsed again, so markers and italics inside "**...**" still
                    // get their styling, nested under the bold span.
                    appendInline(match.groups[1]!!.value, chipStyle, onCitationClick)
                }
                match.groups[2] != null -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
                    append(match.groups[2]!!.value)
                }
                else -> {
                    // A thin space separates the chips from the preceding
                    // text; later numbers are separated by a styled comma.
                    append(THIN)
                    // Matches are capped at three digits by the pattern, so toIntOrNull cannot
                    // overflow here.
                    markerNumber.findAll(match.groups[3]!!.value).forEachIndexed { i, hit ->
                        val number = hit.value.toIntOrNull() ?: return@forEachIndexed
                        // The separator stays outside the link, so "," is
                        // not a tap target.
                        if (i > 0) withStyle(chipStyle) { append(",$THIN") }
                        // The tag is the citation number, and all the link states use the chip
                        // style, so pressing or focusing a chip does not change how it looks.
                        withLink(
                            LinkAnnotation.Clickable(
                                tag = number.toString(),
                                linkInteractionListener = { onCitationClick(number) },
                                styles = TextLinkStyles(
                                    style = chipStyle, focusedStyle = chipStyle,
                                    hoveredStyle = chipStyle, pressedStyle = chipStyle,
                                ),
                            ),
                        ) { withStyle(chipStyle) { append(number.toString()) } }
                    }
                }
            }
            // range.last is inclusive, so the next plain segment starts just past the match.
            cursor = match.range.last + 1
        }
    }
    // Adds any text after the last styled match. For a line with no matches, this is the whole
    // line.
    if (cursor < text.length) append(text.substring(cursor))
}

/**
 * Plain text for copying: the answer without citation markers, followed
 * by a numbered sources block when there are sources.
 */
fun copyText(
    answer: String,
    sources: List<AskSource>,
    sourcesLabel: String,
    formatDate: (AskSource) -> String?,
): String {
    // Markers are stripped whatever their number, so even invalid citations never show up in
    // copied text.
    val body = stripCitationMarkers(answer).trim()
    if (sources.isEmpty()) return body
    return buildString {
        append(body).append("\n\n").append(sourcesLabel).append(":")
        // Sources are listed by their number, not in the order they were given, so the block
        // matches the numbering used in the answer.
        sources.sortedBy { it.n }.forEach { s ->
            val date = formatDate(s)?.takeIf { it.isNotBlank() }
            append('\n').append(s.n).append(". ").append(s.title)
            date?.let { append(" (").append(it).append(")") }
        }
    }
}

@Composable
fun CitationMarkdownText(
    text: String,
    validNumbers: Set<Int>,
    onCitationClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.bodyLarge,
    color: Color = Color.Unspecified,
) {
    // Citation chips: smaller, semi-bold, superscript, in the primary colour.
    val chipColor = MaterialTheme.colorScheme.primary
    // Keyed on the colour so the style object stays the same across recompositions and does not
    // invalidate the annotated-text cache below.
    val chipStyle = remember(chipColor) {
        SpanStyle(
            color = chipColor,
            fontSize = 0.75.em,
            fontWeight = FontWeight.SemiBold,
            baselineShift = BaselineShift.Superscript,
            textDecoration = TextDecoration.None,
        )
    }
    val latestClick = rememberUpdatedState(onCitationClick)
    // The click lambda reads through latestClick, so a new onCitationClick never forces the text
    // to be rebuilt, and the current handler is still the one called.
    val annotated = remember(text, validNumbers, chipStyle) {
        buildCitationAnnotated(text, validNumbers, chipStyle) { i -> latestClick.value(i) }
    }
    Text(
        text = annotated,
        modifier = modifier.fillMaxWidth().replayMask(),
        style = style,
        color = color,
    )
}
