package com.peldedex.zentetro.domain.model.analytics

object ReplayConsentRules {

    /**
     * Whether the time zone id points to a GDPR / EEA / UK territory. `Europe/` and `Etc/` zones,
     * the listed region zones and the generic UTC/GMT aliases all count as consent regions.
     */
    fun isConsentRegion(timeZoneId: String?): Boolean {
        // A null or blank zone counts as a consent region, so an unknown location still prompts.
        if (timeZoneId.isNullOrBlank()) return true // unknown -> fail closed: require consent
        if (timeZoneId.startsWith("Europe/") || timeZoneId.startsWith("Etc/")) return true
        return timeZoneId in REGION_TIME_ZONES || timeZoneId in GENERIC_TIME_ZONES
    }

    /**
     * OFF wins over any stored choice. An UNSET user outside consent regions can still be sampled
     * in.
     */
    fun decide(
        choice: ReplayConsentChoice,
        mode: ReplayConsentMode,
        timeZoneId: String?,
        sampleRate: Double,
        sampleRoll: Double,
    ): ReplayConsentDecision {
        if (mode == ReplayConsentMode.OFF) {
            return ReplayConsentDecision(captureAllowed = false, askUser = false, recordThisLaunch = false)
        }
        val mustOptIn = mode == ReplayConsentMode.ALL || isConsentRegion(timeZoneId)
        val captureAllowed = when (choice) {
            ReplayConsentChoice.ALLOWED -> true
            ReplayConsentChoice.DENIED -> false
            // Consent region + unknown: wait for the dialog. Outside it: capture by default.
            ReplayConsentChoice.UNSET -> !mustOptIn
        }
        // Strict less-than with the rate clamped to 0..1: a rate of 0 never samples in, a rate of
        // 1 always does for rolls below 1. A rate of 0.25 with a roll of 0.3 is sampled out.
        val sampledIn = sampleRoll < sampleRate.coerceIn(0.0, 1.0)
        return ReplayConsentDecision(
            captureAllowed = captureAllowed,
            askUser = choice == ReplayConsentChoice.UNSET && mustOptIn,
            recordThisLaunch = sampledIn && choice != ReplayConsentChoice.DENIED,
        )
    }

    private val REGION_TIME_ZONES = setOf(
        "Asia/Nicosia", "Asia/Famagusta", // Cyprus (EU)
        "Atlantic/Reykjavik", "Atlantic/Canary", "Atlantic/Madeira", "Atlantic/Azores", "Atlantic/Faroe",
        "Arctic/Longyearbyen", // EEA
        "Africa/Ceuta", // EU exclave
        "America/Guadeloupe", "America/Martinique", "America/Cayenne", "America/Marigot", "America/St_Barthelemy",
        "Indian/Reunion", "Indian/Mayotte", // EU outermost regions
        "CET", "EET", "MET", "WET", // EU legacy zone ids
        "GB", "GB-Eire", "Eire", "Iceland", "Poland", "Portugal",
    )

    /**
     * These generic zones do not reveal a location, so they are treated like an unknown zone and
     * require consent.
     */
    private val GENERIC_TIME_ZONES = setOf("UTC", "UCT", "GMT", "Universal", "Zulu", "Greenwich")
}
