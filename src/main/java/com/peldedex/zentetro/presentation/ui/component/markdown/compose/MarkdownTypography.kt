package com.peldedex.zentetro.presentation.ui.component.markdown.compose

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle

/** The text styles the Markdown renderer draws with; [Markdown] fills it from the theme. */
@Immutable
class MarkdownTypography(
    val text: TextStyle,
    val h1: TextStyle,
    val h2: TextStyle,
    val h3: TextStyle,
    val h4: TextStyle,
    val code: TextStyle,
)

/**
 * Static, because it is set once per Markdown call and rarely changes. The default exists only to
 * fail loudly outside Markdown.
 */
val LocalMarkdownTypography = staticCompositionLocalOf<MarkdownTypography> {
    error("No MarkdownTypography provided; draw Markdown through Markdown()")
}
