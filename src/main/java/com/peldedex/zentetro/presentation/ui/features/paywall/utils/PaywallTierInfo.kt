package com.peldedex.zentetro.presentation.ui.features.paywall.utils

import com.peldedex.zentetro.domain.model.usage.UsageCounterState
import com.peldedex.zentetro.domain.model.usage.UsageCounterType

/**
 * PaywallTierInfo
 *
 * Tier limit information for paywall display
 */
data class PaywallTierInfo(
    val freeAiRecordings: Int = 3,
    val proAiRecordings: Int = 999999,
    val freeRecordingMinutes: Int = 100,
    val freeAudioImports: Int = 3
) {
    companion object {
        /**
         * Extracts tier limits from UsageCounterState list
         */
        fun fromCounters(counters: List<UsageCounterState>): PaywallTierInfo {
            // A counter limit of 999999 or more is treated as a Pro limit, so the free default of
            // 3 is shown instead.
            val freeAiRecordingsLimit = freeLimit(counters, UsageCounterType.AI_POWERED_RECORDINGS, proLimit = 999999.0, default = 3.0)
            // This value is fixed and does not come from the counters.
            val proAiRecordingsLimit = 999999 // Pro tier has unlimited recordings
            // For minutes the Pro cutoff is 3000, so a counter limit of 3000 shows the default
            // 100, while 2999 shows 2999.
            val freeRecordingMinutesLimit = freeLimit(counters, UsageCounterType.RECORDING_MINUTES, proLimit = 3000.0, default = 100.0)
            val freeAudioImportsLimit = freeLimit(counters, UsageCounterType.AUDIO_IMPORTS, proLimit = 999999.0, default = 3.0)

            return PaywallTierInfo(
                freeAiRecordings = freeAiRecordingsLimit,
                proAiRecordings = proAiRecordingsLimit,
                freeRecordingMinutes = freeRecordingMinutesLimit,
                freeAudioImports = freeAudioImportsLimit
            )
        }

        /**
         * Returns a counter's tier limit as the free limit, or [default] when the
         * counter is missing or its tier limit is not below [proLimit].
         */
        private fun freeLimit(
            counters: List<UsageCounterState>,
            type: UsageCounterType,
            proLimit: Double,
            default: Double
        ): Int {
            val counter = counters.find { it.counterType == type }
            // The Double limit is truncated toward zero when converted, so 2.9 shows as 2.
            return (counter?.let { if (it.tierLimit < proLimit) it.tierLimit else default } ?: default).toInt()
        }
    }
}
