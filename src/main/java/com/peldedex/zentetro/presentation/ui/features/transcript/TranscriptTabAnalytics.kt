package com.peldedex.zentetro.presentation.ui.features.transcript

/**
 * Maps pager pages to analytics button ids for tapping the transcript tabs and swiping pages.
 */
internal object TranscriptTabAnalytics {
    fun tabId(
        page: Int,
        isRichText: Boolean,
    ): String =
        when (page) {
            // Any page other than 0, including negative or out-of-range pages, maps to the second
            // tab's id.
            0 -> "summary"
            else -> if (isRichText) "note" else "transcript"
        }

    /**
     * Example: page 1 with rich text gives "transcript_tab_note", page 0 gives
     * "transcript_tab_summary".
     */
    fun tapButtonId(
        page: Int,
        isRichText: Boolean,
    ): String = "transcript_tab_${tabId(page, isRichText)}"

    /**
     * Returns `transcript_swipe_<tab_id>` when the pager has moved to a new settled page and the
     * move was not caused by a tab tap.
     *
     * @param previousSettled previously settled page, or null on first settle
     * @param settled current settled page
     * @param pendingTapPage page requested by a tab tap, if any
     */
    fun swipeButtonIdOrNull(
        previousSettled: Int?,
        settled: Int,
        pendingTapPage: Int?,
        isRichText: Boolean,
    ): String? {
        // The first settle has no earlier page, so it is never counted as a swipe.
        val prev = previousSettled ?: return null
        if (settled == prev) return null
        // A settle on the tapped page is the tap's own animation; a settle elsewhere while a tap
        // is pending still counts as a swipe.
        val fromTapAnimation = pendingTapPage != null && settled == pendingTapPage
        if (fromTapAnimation) return null
        return "transcript_swipe_${tabId(settled, isRichText)}"
    }
}
