package com.peldedex.zentetro.domain.model

/** Why a recording is only partially transcribed. Empty/unknown from the server is treated as [FREE_FILE]. */
enum class PartialReason(val analyticsKey: String) {
    /**
     * The analytics keys do not always match the server values; FREE_MONTHLY is
     * "free_monthly_minutes" on the server but "monthly_minutes" in analytics.
     */
    FREE_FILE("free_file_cap"),
    FREE_MONTHLY("monthly_minutes"),
    TRIAL_BUDGET("trial_budget"),
    TRIAL_FILE("trial_file_cap");

    companion object {
        /** Maps a raw server `partial_reason` value to the typed reason. Unknown / empty / missing values fall back to [FREE_FILE]. */
        fun fromServer(value: String?): PartialReason = when (value) {
            "free_monthly_minutes" -> FREE_MONTHLY
            "trial_file_cap" -> TRIAL_FILE
            "trial_budget" -> TRIAL_BUDGET
            "free_file_cap" -> FREE_FILE
            else -> FREE_FILE
        }
    }
}
