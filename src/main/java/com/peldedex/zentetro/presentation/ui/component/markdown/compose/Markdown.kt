package com.peldedex.zentetro.presentation.ui.component.markdown.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.component.markdown.compose.elements.MarkdownTable
import com.peldedex.zentetro.presentation.ui.component.markdown.compose.elements.MarkdownText
import com.peldedex.zentetro.presentation.ui.component.markdown.model.MarkdownPadding
import com.peldedex.zentetro.presentation.ui.component.markdown.model.markdownPadding
import com.peldedex.zentetro.presentation.ui.component.markdown.utils.buildMarkdownAnnotatedString
import org.intellij.markdown.IElementType
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.ast.getTextInNode
import org.intellij.markdown.flavours.gfm.GFMElementTypes
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor
import org.intellij.markdown.parser.MarkdownParser

/**
 * Renders GitHub-flavoured Markdown [content] (parsed with org.jetbrains:markdown) as Compose
 * text: headings, paragraphs, bullet and numbered lists, quotes, code, rules and tables, with
 * inline emphasis, code and links. Spacing comes from [padding].
 */
@Composable
fun Markdown(
    content: String,
    modifier: Modifier = Modifier,
    padding: MarkdownPadding = markdownPadding(),
) {
    // Parsing is redone only when content changes. The typography below is rebuilt on every
    // composition.
    val root = remember(content) { MarkdownParser(GFMFlavourDescriptor()).buildMarkdownTreeFromString(content) }
    val type = MaterialTheme.typography
    val typography = MarkdownTypography(
        text = type.bodyMedium.copy(color = MaterialTheme.colorScheme.onSurface),
        h1 = type.headlineSmall,
        h2 = type.titleLarge,
        h3 = type.titleMedium,
        h4 = type.titleSmall,
        code = type.bodySmall.copy(fontFamily = FontFamily.Monospace),
    )
    // Blocks and MarkdownTable read styles from this local. Reading it outside this provider
    // throws.
    CompositionLocalProvider(LocalMarkdownTypography provides typography) {
        Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(padding.block)) {
            // content travels with every node, because nodes hold only offsets and getTextInNode
            // slices the text from it.
            Blocks(content, root.children, padding)
        }
    }
}

@Composable
private fun Blocks(content: String, nodes: List<ASTNode>, padding: MarkdownPadding) {
    nodes.forEach { Block(content, it, padding) }
}

@Composable
private fun Block(content: String, node: ASTNode, padding: MarkdownPadding) {
    val typography = LocalMarkdownTypography.current
    // ATX levels 4 to 6 all share h4. Setext headings exist only at levels 1 and 2.
    when (node.type) {
        MarkdownElementTypes.ATX_1, MarkdownElementTypes.SETEXT_1 -> Heading(content, node, typography.h1)
        MarkdownElementTypes.ATX_2, MarkdownElementTypes.SETEXT_2 -> Heading(content, node, typography.h2)
        MarkdownElementTypes.ATX_3 -> Heading(content, node, typography.h3)
        MarkdownElementTypes.ATX_4, MarkdownElementTypes.ATX_5, MarkdownElementTypes.ATX_6 ->
            Heading(content, node, typography.h4)
        // Leading and trailing whitespace and line ends are dropped, so a paragraph shows no blank
        // first or last line.
        MarkdownElementTypes.PARAGRAPH -> Inline(content, node.children.trimmed(), typography.text)
        MarkdownElementTypes.UNORDERED_LIST, MarkdownElementTypes.ORDERED_LIST -> MarkdownList(content, node, padding)
        // IntrinsicSize.Min gives the row a definite height, so the bar can fill it and match the
        // quoted text.
        MarkdownElementTypes.BLOCK_QUOTE -> Row(Modifier.height(IntrinsicSize.Min)) {
            Box(
                Modifier.width(3.dp).fillMaxHeight()
                    .background(MaterialTheme.colorScheme.outlineVariant),
            )
            Column(
                Modifier.padding(start = 10.dp),
                verticalArrangement = Arrangement.spacedBy(padding.block),
            ) {
                // These are the ">" marker tokens; everything else renders as nested blocks.
                Blocks(content, node.children.filter { it.type != MarkdownTokenTypes.BLOCK_QUOTE }, padding)
            }
        }
        MarkdownElementTypes.CODE_FENCE, MarkdownElementTypes.CODE_BLOCK -> CodeBlock(codeText(content, node))
        MarkdownTokenTypes.HORIZONTAL_RULE -> HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        GFMElementTypes.TABLE -> MarkdownTable(content, node)
        // These draw nothing, so link definitions never appear as text.
        MarkdownTokenTypes.EOL, MarkdownTokenTypes.WHITE_SPACE, MarkdownElementTypes.LINK_DEFINITION -> Unit
        else -> {
            // Any other node renders as inline text only when it has non-blank text, so stray
            // tokens add no empty rows or extra spacing.
            val text = node.getTextInNode(content).toString().trim()
            if (text.isNotEmpty()) Inline(content, listOf(node), typography.text)
        }
    }
}

@Composable
private fun Heading(content: String, node: ASTNode, style: androidx.compose.ui.text.TextStyle) {
    // Only the content child is used, so "#" markers and setext underlines never show. Without
    // one, the heading is empty.
    val inner = node.children.firstOrNull {
        it.type == MarkdownTokenTypes.ATX_CONTENT || it.type == MarkdownTokenTypes.SETEXT_CONTENT
    }?.children.orEmpty()
    Inline(content, inner.trimmed(), style.copy(fontWeight = FontWeight.SemiBold))
}

@Composable
private fun Inline(content: String, children: List<ASTNode>, style: androidx.compose.ui.text.TextStyle) {
    // Rebuilt when content or the node list changes.
    val text = remember(content, children) {
        buildAnnotatedString { buildMarkdownAnnotatedString(this, content, children) }
    }
    MarkdownText(text, style = style)
}

@Composable
private fun MarkdownList(content: String, list: ASTNode, padding: MarkdownPadding) {
    val ordered = list.type == MarkdownElementTypes.ORDERED_LIST
    val typography = LocalMarkdownTypography.current
    Column(verticalArrangement = Arrangement.spacedBy(padding.editList)) {
        list.children.filter { it.type == MarkdownElementTypes.LIST_ITEM }.forEach { item ->
            val marker = item.children.firstOrNull {
                it.type == MarkdownTokenTypes.LIST_NUMBER || it.type == MarkdownTokenTypes.LIST_BULLET
            }
            // Ordered items show their number as written, e.g. "1. 1. 1." stays as typed. A
            // missing marker falls back to a bullet. Unordered items always get "•".
            val label = if (ordered) marker?.getTextInNode(content)?.toString()?.trim() ?: "•" else "•"
            Row {
                MarkdownText(buildAnnotatedString { append(label) }, style = typography.text)
                Column(
                    Modifier.padding(start = 6.dp),
                    verticalArrangement = Arrangement.spacedBy(padding.editList),
                ) {
                    // The marker is removed by identity. The rest (paragraphs, nested lists)
                    // render as blocks beside the label.
                    Blocks(content, item.children.filter { it !== marker }, padding)
                }
            }
        }
    }
}

@Composable
private fun CodeBlock(code: String) {
    // The horizontal scroll leaves the text unbounded in width, so long lines scroll rather than
    // wrap. The padding after it scrolls with the code.
    Box(
        Modifier.fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(8.dp))
            .horizontalScroll(rememberScrollState())
            .padding(10.dp),
    ) {
        MarkdownText(buildAnnotatedString { append(code) }, style = LocalMarkdownTypography.current.code)
    }
}

/** The code of a fenced or indented block, without fences and language tag. */
private fun codeText(content: String, node: ASTNode): String {
    // The closing fence is not in this set, so the filter drops it along with anything else not
    // listed.
    val kept: Set<IElementType> = setOf(
        MarkdownTokenTypes.CODE_FENCE_CONTENT,
        MarkdownTokenTypes.CODE_LINE,
        MarkdownTokenTypes.EOL,
    )
    // "```kotlin\n  val a = 1\n```" yields "val a = 1": the fence and language tag go, then outer
    // line breaks and the common indent.
    val body = node.children
        .dropWhile { it.type == MarkdownTokenTypes.CODE_FENCE_START || it.type == MarkdownTokenTypes.FENCE_LANG }
        .filter { it.type in kept }
        .joinToString("") { it.getTextInNode(content).toString() }
    return body.trim('\n').trimIndent()
}

/**
 * Only the ends are trimmed; whitespace between inline nodes stays.
 */
private fun List<ASTNode>.trimmed(): List<ASTNode> =
    dropWhile { it.type == MarkdownTokenTypes.WHITE_SPACE || it.type == MarkdownTokenTypes.EOL }
        .dropLastWhile { it.type == MarkdownTokenTypes.WHITE_SPACE || it.type == MarkdownTokenTypes.EOL }
