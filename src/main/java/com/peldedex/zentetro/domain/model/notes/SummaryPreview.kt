package com.peldedex.zentetro.domain.model.notes

// U+2026 HORIZONTAL ELLIPSIS for the truncation suffix.
private const val ELLIPSIS = "…"

// A whole line that is just a Markdown heading (`# ...` through `###### ...`)
// has no body worth surfacing as a preview.
private val HEADING = Regex("""^\s{0,3}#{1,6}(\s|$).*""")

// A line made only of dashes/stars/underscores/equals signs is a horizontal
// rule, not narrative text.
private val RULE = Regex("""^\s*([-*_=]\s*){3,}$""")

// A line that is *only* a label, either emphasized such as `**Key points:**` or
// `__Overview__`, or plain such as `Summary:`, is a section label, not a sentence.
private val LABEL_ONLY = Regex("""^\s*(\*\*|__)[^*_]+(\*\*|__)\s*:?\s*$|^\s*[A-Za-z][A-Za-z ]{0,30}:\s*$""")

// A leading Markdown list bullet or numbered marker - the whole prefix falls
// away once we know the line itself is narrative text.
private val LIST_MARKER = Regex("""^\s*([-*+•]|\d+[.)])\s+""")

// Inline images and links keep their label only; delete the syntax around it.
private val LINK = Regex("""!?\[([^\]]*)]\([^)]*\)""")

// Stray HTML tags carry no prose.
private val HTML_TAG = Regex("""</?[A-Za-z][^>]*>""")

// Emphasis/inline-code markers are formatting, not content - `**important**`
// previews as `important`. Underscores only count as emphasis at a word
// boundary (or doubled) so identifiers like `snake_case` survive intact.
private val EMPHASIS = Regex("""\*\*|__|`|(?<![\p{L}\p{N}])[*_]|[*_](?![\p{L}\p{N}])""")

/**
 * Collapsing runs to one space lets ellipsize treat a single space as the only word break.
 */
private val WHITESPACE = Regex("\\s+")

/**
 * Extracts at most one line of plain prose to preview a recording's summary,
 * or `null` when the summary has no usable narrative (empty, or every line is
 * formatting).
 *
 * The returned line is pure text with all Markdown syntax stripped, so a
 * truncated display cannot cut mid-markup (no stray `**`, half a list bullet,
 * or an unterminated link).
 */
fun summaryPreviewLine(markdown: String, maxChars: Int = 140): String? {
    // Only the first line that survives both the skips and the stripping is used; later lines are
    // never read.
    for (raw in markdown.lineSequence()) {
        if (raw.isBlank()) continue
        if (HEADING.matches(raw)) continue
        if (RULE.matches(raw)) continue
        // Skip checks run on the raw line, before stripping, so an emphasized label is dropped
        // rather than shown as bare text.
        if (LABEL_ONLY.matches(raw)) continue
        val text = raw
            .replace(LIST_MARKER, "")
            .replace(LINK, "$1")
            .replace(HTML_TAG, "")
            .replace(EMPHASIS, "")
            .replace(WHITESPACE, " ")
            .trim()
        // A line made only of markup strips to empty and the search moves on to the next line.
        if (text.isNotEmpty()) return ellipsize(text, maxChars)
    }
    return null
}

/**
 * Truncates [text] to at most [maxChars] characters, breaking at the last
 * whitespace and marking the cut with [ELLIPSIS]. The ellipsis is part of the
 * budget, so the result never exceeds [maxChars].
 */
private fun ellipsize(text: String, maxChars: Int): String {
    if (text.length <= maxChars) return text
    // One character is reserved for the ellipsis: with maxChars 140, 139 characters of text plus
    // the ellipsis give 140.
    val keep = maxChars - 1
    val head = text.substring(0, keep)
    // Prefer breaking at a word boundary when the cut would otherwise land
    // mid-word; fall back to a hard cut for a single token longer than the cap.
    val cut = head.lastIndexOf(' ')
    // A space at text[keep] means the cut already ends a word, so the whole head is kept.
    val body = if (cut > 0 && text[keep] != ' ') head.substring(0, cut) else head
    return body.trimEnd() + ELLIPSIS
}

/**
 * Fills in [RecordingWithLabels.summaryPreview] for the non-shared rows of a
 * notes list. [heads] maps a recording id to its summary body; recordings
 * missing from the map get a `null` preview.
 *
 * Shared rows are returned untouched.
 */
fun attachSummaryPreviews(
    list: List<RecordingWithLabels>,
    heads: Map<Int, String>,
): List<RecordingWithLabels> = list.map { row ->
    if (row.isShared) {
        // Shared rows keep whatever preview they already carry.
        row
    } else {
        // A present but unusable summary also yields a null preview.
        row.copy(summaryPreview = heads[row.recording.id]?.let { summaryPreviewLine(it) })
    }
}
