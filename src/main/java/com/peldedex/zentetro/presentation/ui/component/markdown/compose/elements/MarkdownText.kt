package com.peldedex.zentetro.presentation.ui.component.markdown.compose.elements

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle

/** One run of rendered Markdown text. */
@Composable
internal fun MarkdownText(
    text: AnnotatedString,
    style: TextStyle,
    modifier: Modifier = Modifier,
) {
    // All Markdown text goes through here, so one change restyles every block.
    Text(text = text, modifier = modifier, style = style)
}
