package com.peldedex.zentetro.presentation.utils

import com.mohamedrejeb.richeditor.model.RichTextState

/*
 * Conversions between the note formats: Markdown (summaries, typed notes), the rich editor's
 * HTML (rich notes) and plain text (TXT/DOCX shares, previews). The rich editor's own parser
 * and writers do the work.
 */

/** [markdown] as plain text: markers dropped, list items and line breaks kept. */
fun markdownToPlainText(markdown: String): String =
    RichTextState().setMarkdown(markdown).toText()

/** The rich editor's [html] as Markdown. */
fun htmlToMarkdown(html: String): String =
    RichTextState().setHtml(html).toMarkdown()

/** The rich editor's [html] as plain text. */
fun htmlToPlainText(html: String): String =
    RichTextState().setHtml(html).toText()

/** Whether [text] is HTML markup (as the rich editor saves it) rather than plain or Markdown text. */
fun isHtmlContent(text: String): Boolean = HTML_TAG.containsMatchIn(text)

/**
 * The note text as one clean line for previews and generated titles: HTML and Markdown
 * markers dropped, runs of whitespace (line breaks included) folded to one space.
 */
val String.transcriptSnippet: String
    get() {
        val plain = if (isHtmlContent(this)) htmlToPlainText(this) else markdownToPlainText(this)
        // Trimmed after folding so leading or trailing breaks leave no space, e.g. "\nHi\n
        // there\n" → "Hi there".
        return plain.replace(WHITESPACE, " ").trim()
    }

/**
 * Only these tag names count as HTML, with or without attributes or a closing slash. Any Markdown
 * note that contains one of them is treated as HTML.
 */
private val HTML_TAG = Regex("<(p|br|div|span|b|strong|i|em|u|s|ul|ol|li|h[1-6]|a|code|pre|blockquote)(\\s[^>]*)?/?>", RegexOption.IGNORE_CASE)
private val WHITESPACE = Regex("\\s+")
