/*
 * Draws a string as Compose text, rendering **bold** and _italic_ spans in a simple Markdown
 * style. A regex finds the marked spans, and text outside them is copied unchanged. For each span,
 * the markers are removed and the inner text is appended with a bold or italic style. The result
 * goes into a Material Text that fills the width and uses the given padding.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Styles cannot nest. For "**_x_**" the bold branch matches because the inner text has no
 * asterisk, so it shows "_x_" in bold with the underscores kept.
 */
@Composable
fun MarkdownAnnotatedText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle,
    textAlign: TextAlign? = null,
    color: Color = Color.Unspecified,
    contentPadding: PaddingValues = PaddingValues(start = 8.dp, top = 12.dp, end = 8.dp, bottom = 12.dp)
) {
    // The bold content goes into group 2 and the italic content into group 4. Because each body
    // must be at least one character with no marker inside, "****" and "__" stay as plain text.
    val markdownRegex = Regex("(\\*\\*([^*]+)\\*\\*)|(_([^_]+)_)") // Matches **bold** or _italic_

    // For "a **b** _c_" the output is "a ", then "b" in bold, then " ", then "c" in italic.
    val annotatedString = buildAnnotatedString {
        // currentIndex tracks the position in the input text, not in the output, which is shorter
        // once markers are removed.
        var currentIndex = 0
        // findAll returns non-overlapping matches from left to right, so each match starts at or
        // after currentIndex.
        markdownRegex.findAll(text).forEach { matchResult ->
            val startIndex = matchResult.range.first
            // range.last is inclusive, so adding one gives the exclusive end used by substring.
            val endIndex = matchResult.range.last + 1

            // Append text before the match
            if (currentIndex < startIndex) {
                append(text.substring(currentIndex, startIndex))
            }

            // Apply styles based on match type
            when {
                matchResult.groups[2] != null -> { // Bold
                    val boldText = matchResult.groups[2]!!.value
                    // The span must start at the output length, not at the match's range, because
                    // every marker removed so far shifts the output positions to the left.
                    val start = length
                    append(boldText)
                    addStyle(
                        SpanStyle(
                            fontSize = style.fontSize,
                            fontWeight = FontWeight.Bold
                        ),
                        start,
                        length
                    )
                }
                matchResult.groups[4] != null -> { // Italic
                    val italicText = matchResult.groups[4]!!.value
                    // Takes the current output length for the same reason as the bold branch.
                    val start = length
                    append(italicText)
                    addStyle(
                        SpanStyle(
                            fontSize = style.fontSize,
                            fontStyle = FontStyle.Italic
                        ),
                        start,
                        length
                    )
                }
                else -> append(matchResult.value)
            }

            // Update currentIndex for the next iteration
            currentIndex = endIndex
        }

        // Append text after the last match
        if (currentIndex < text.length) {
            // With empty text or no matches, this copies the whole input unchanged.
            append(text.substring(currentIndex))
        }
    }

    // The caller's modifier comes first, then fillMaxWidth and the padding are added after it. The
    // default padding is 8dp on the start and end and 12dp on the top and bottom.
    Text(
        text = annotatedString,
        modifier = modifier
            .fillMaxWidth()
            .padding(contentPadding),
        color = color,
        textAlign = textAlign,
        style = style
    )
}
