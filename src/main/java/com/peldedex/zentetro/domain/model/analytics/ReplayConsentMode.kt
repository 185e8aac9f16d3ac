package com.peldedex.zentetro.domain.model.analytics

/** Which users must opt in (the rest get Session Replay by default). */
enum class ReplayConsentMode {
    /** Consent in GDPR/EEA regions, no prompt elsewhere. The default. */
    REGIONAL,

    /** Consent everywhere. */
    ALL,

    /** Kill switch: never capture, never prompt, regardless of stored choice. */
    OFF,
    ;

    companion object {
        /**
         * Blank, null or unrecognised input falls back to REGIONAL. Matching is case-insensitive
         * and ignores surrounding whitespace, so " all " gives ALL.
         */
        fun from(raw: String?): ReplayConsentMode =
            entries.firstOrNull { it.name.equals(raw?.trim(), ignoreCase = true) } ?: REGIONAL
    }
}
