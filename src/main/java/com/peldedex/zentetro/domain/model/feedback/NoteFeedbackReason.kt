/*
 * Reasons a user can give for negative feedback, each paired with a fixed wire string.
 */
package com.peldedex.zentetro.domain.model.feedback

enum class NoteFeedbackReason(val wire: String) {
    MISSED_KEY_POINTS("missed_key_points"),
    WRONG_FACTS("wrong_facts"),
    WRONG_SPEAKERS("wrong_speakers"),
    WRONG_LANGUAGE("wrong_language"),
    TOO_LONG("too_long");

    companion object {
        /**
         * Linear search over entries; returns null for an unknown or differently cased string.
         */
        fun fromWire(value: String): NoteFeedbackReason? =
            entries.firstOrNull { it.wire == value }
    }
}
