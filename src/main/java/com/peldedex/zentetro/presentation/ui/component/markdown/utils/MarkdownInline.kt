package com.peldedex.zentetro.presentation.ui.component.markdown.utils

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.ast.getTextInNode
import org.intellij.markdown.flavours.gfm.GFMElementTypes
import org.intellij.markdown.flavours.gfm.GFMTokenTypes

/**
 * Appends the inline Markdown [children] (text, emphasis, strong, strikethrough, code spans,
 * links) of a node parsed from [content] to [builder], styled and without their markers.
 */
fun buildMarkdownAnnotatedString(
    builder: AnnotatedString.Builder,
    content: String,
    children: List<ASTNode>,
) {
    // Nodes append in order into the caller's builder, so styles nest as they do in the source.
    children.forEach { builder.appendInline(content, it) }
}

private fun AnnotatedString.Builder.appendInline(content: String, node: ASTNode) {
    when (node.type) {
        MarkdownElementTypes.EMPH -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
            // EMPH tokens are the "*" or "_" markers; dropping them keeps only the emphasised
            // words.
            node.children.filter { it.type != MarkdownTokenTypes.EMPH }.forEach { appendInline(content, it) }
        }
        MarkdownElementTypes.STRONG -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
            // Strong emphasis uses the same EMPH marker tokens, e.g. "**" is two of them.
            node.children.filter { it.type != MarkdownTokenTypes.EMPH }.forEach { appendInline(content, it) }
        }
        GFMElementTypes.STRIKETHROUGH -> withStyle(SpanStyle(textDecoration = TextDecoration.LineThrough)) {
            node.children.filter { it.type != GFMTokenTypes.TILDE }.forEach { appendInline(content, it) }
        }
        MarkdownElementTypes.CODE_SPAN -> withStyle(SpanStyle(fontFamily = FontFamily.Monospace)) {
            // Every backtick at either end is trimmed, e.g. "`a`" becomes "a"; inner spaces stay.
            append(node.getTextInNode(content).toString().trim('`'))
        }
        MarkdownElementTypes.INLINE_LINK -> {
            val label = node.children.firstOrNull { it.type == MarkdownElementTypes.LINK_TEXT }
            // The destination is used as written; a link title is ignored.
            val url = node.children.firstOrNull { it.type == MarkdownElementTypes.LINK_DESTINATION }
                ?.getTextInNode(content)?.toString()
            val labelChildren = label?.children.orEmpty()
                .filter { it.type != MarkdownTokenTypes.LBRACKET && it.type != MarkdownTokenTypes.RBRACKET }
            appendLink(url) { labelChildren.forEach { appendInline(content, it) } }
        }
        MarkdownElementTypes.AUTOLINK -> {
            val url = node.getTextInNode(content).toString().trim('<', '>')
            appendLink(url) { append(url) }
        }
        GFMTokenTypes.GFM_AUTOLINK -> {
            val url = node.getTextInNode(content).toString()
            appendLink(url) { append(url) }
        }
        // A soft line break stays a line break here instead of becoming a space.
        MarkdownTokenTypes.EOL -> append('\n')
        MarkdownTokenTypes.HARD_LINE_BREAK -> append('\n')
        else -> if (node.children.isEmpty()) {
            append(node.getTextInNode(content).toString())
        } else {
            node.children.forEach { appendInline(content, it) }
        }
    }
}

private fun AnnotatedString.Builder.appendLink(url: String?, label: AnnotatedString.Builder.() -> Unit) {
    // With no usable target, the label still shows, as plain text without a link.
    if (url.isNullOrBlank()) {
        label()
        return
    }
    // A Url annotation with no listener opens through the platform URI handler. The underline
    // marks it as a link.
    withLink(LinkAnnotation.Url(url)) {
        withStyle(SpanStyle(textDecoration = TextDecoration.Underline)) { label() }
    }
}
