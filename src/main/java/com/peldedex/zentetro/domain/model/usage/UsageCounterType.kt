package com.peldedex.zentetro.domain.model.usage

/**
 * Represents the different types of usage counters, each identified by a stable key.
 */
enum class UsageCounterType(val key: String) {
    /**
     * Keys are matched by fromKey, so changing one leaves stored data with that key unresolved.
     */
    AI_POWERED_RECORDINGS("ai_powered_recordings"),
    RECORDING_MINUTES("recording_minutes"),
    AUDIO_IMPORTS("audio_imports"),
    SHARE_TO_APP_IMPORTS("share_to_app_imports"),
    ;

    companion object {
        /**
         * Returns null for an unknown key instead of throwing.
         */
        fun fromKey(key: String): UsageCounterType? = entries.firstOrNull { it.key == key }
    }
}
