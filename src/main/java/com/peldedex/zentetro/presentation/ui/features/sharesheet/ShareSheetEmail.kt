package com.peldedex.zentetro.presentation.ui.features.sharesheet

/**
 * Pure helpers for building the Email share body: the title, a size-capped summary and
 * optional extra lines. No android.*.
 */
object ShareSheetEmail {

    /**
     * Measured in UTF-16 chars after trimming.
     */
    const val SUMMARY_CAP = 6000

    /**
     * Caps [text] to at most [cap] chars for inline mail embedding. Over-cap text is cut at
     * the last whitespace when there is one (otherwise hard-cut) and gets an ellipsis.
     */
    fun capSummary(text: String, cap: Int = SUMMARY_CAP): String {
        val trimmed: String = text.trim()
        // Length counts UTF-16 chars, so the ellipsis can make the result cap + 1 chars long.
        if (trimmed.length <= cap) return trimmed
        // Step back one char when the cut would split a surrogate pair, so a capped body never
        // ends in half an emoji.
        val cut: Int = if (cap > 0 && Character.isHighSurrogate(trimmed[cap - 1])
            && Character.isLowSurrogate(trimmed[cap])
        ) cap - 1 else cap
        val hard: String = trimmed.substring(0, cut)
        val boundary: Int = hard.indexOfLast { it.isWhitespace() }
        // A cut at index 0 yields no text, so leading whitespace (boundary 0) or none (-1) falls
        // back to the hard cut. With cap 10 and "hello world again", the cut is "hello worl",
        // giving "hello…".
        val safe: String = if (boundary > 0) hard.substring(0, boundary) else hard.substring(0, cut)
        return safe.trimEnd() + "…"
    }

    /**
     * The email body: title, capped summary, pending line and link line, separated by blank
     * lines. Absent parts vanish; nothing writes placeholder text.
     */
    fun body(
        title: String,
        summaryPlain: String?,
        pendingLine: String?,
        linkLine: String?,
    ): String = listOfNotNull(
        title.takeIf(String::isNotBlank),
        (summaryPlain?.takeIf(String::isNotBlank))?.let(::capSummary),
        pendingLine?.takeIf(String::isNotBlank),
        linkLine,
    ).joinToString("\n\n")
}
