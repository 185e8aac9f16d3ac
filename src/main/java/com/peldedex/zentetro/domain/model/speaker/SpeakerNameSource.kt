package com.peldedex.zentetro.domain.model.speaker

/**
 * Where a speaker name came from; [wire] is its JSON value.
 *  - Ai: inferred by AI
 *  - User: named by the user
 * Unknown or missing values fall back to [Ai].
 */
enum class SpeakerNameSource(val wire: String) {
    Ai("ai"),
    User("user");

    companion object {
        /**
         * Matching ignores case, so "USER" parses as User; null or unrecognised values become Ai.
         */
        fun fromWire(value: String?): SpeakerNameSource =
            entries.firstOrNull { it.wire.equals(value, true) } ?: Ai
    }
}
