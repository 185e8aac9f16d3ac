/*
 * Which content a feedback item is about, with one wire string per case.
 */
package com.peldedex.zentetro.domain.model.feedback

enum class NoteFeedbackTarget(val wire: String) {
    SUMMARY("summary"),
    TRANSCRIPT("transcript"),
    INSIGHT("insight"),
    LIBRARY_CHAT("library_chat");

    companion object {
        /**
         * Returns null when no entry's wire string matches exactly.
         */
        fun fromWire(value: String): NoteFeedbackTarget? =
            entries.firstOrNull { it.wire == value }
    }
}
