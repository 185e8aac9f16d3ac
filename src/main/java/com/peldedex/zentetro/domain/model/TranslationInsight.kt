package com.peldedex.zentetro.domain.model

import com.peldedex.zentetro.domain.model.user.RecordingInsight

/**
 * A [RecordingInsight] paired with its translation target language.
 *
 * Created via [fromRecordingInsight], which requires the insight's
 * target language to be non-null.
 */
data class TranslationInsight(
    val recordingInsight: RecordingInsight,
    val targetLanguage: String,
    val displayName: String
) {
    /**
     * The default display name is evaluated before the null check, so "Unknown" is never paired
     * with a returned result.
     */
    companion object {
        /**
         * Returns a [TranslationInsight] if the insight has a target language, null otherwise.
         */
        fun fromRecordingInsight(
            recordingInsight: RecordingInsight,
            displayName: String = recordingInsight.targetLanguage ?: "Unknown"
        ): TranslationInsight? {
            // A null target language returns null and never creates an instance.
            val targetLanguage = recordingInsight.targetLanguage ?: return null
            return TranslationInsight(recordingInsight, targetLanguage, displayName)
        }
    }
}
