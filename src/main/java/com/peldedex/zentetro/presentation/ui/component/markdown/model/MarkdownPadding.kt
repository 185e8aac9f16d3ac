package com.peldedex.zentetro.presentation.ui.component.markdown.model

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Spacing of the Markdown renderer: [block] between blocks, [editList] between list items. */
@Immutable
class MarkdownPadding(
    val block: Dp,
    val editList: Dp,
)

/**
 * The defaults are 8 dp between blocks and 4 dp between list items.
 */
fun markdownPadding(
    block: Dp = 8.dp,
    editList: Dp = 4.dp,
): MarkdownPadding = MarkdownPadding(block, editList)
