package com.peldedex.zentetro.domain.model

/**
 * User-selectable reading size. The multiplier scales the base text sizes; the default is [LARGE].
 */
enum class FontSize(val multiplier: Float, val displayName: String) {
    SMALL(0.85f, "Small"),
    NORMAL(1.0f, "Normal"),
    LARGE(1.15f, "Large"),
    HUGE(1.30f, "Huge"),
    EXTRA_LARGE(1.45f, "Extra Large");

    /**
     * Matching is on the exact enum name, case-sensitive, so renaming a constant makes stored
     * preferences silently fall back to LARGE. For example, 16sp at HUGE gives 20.8sp.
     */
    companion object {
        /** Parses a stored preference value back into a [FontSize], defaulting to [LARGE]. */
        fun fromString(value: String?): FontSize =
            entries.find { it.name == value } ?: LARGE
    }
}
