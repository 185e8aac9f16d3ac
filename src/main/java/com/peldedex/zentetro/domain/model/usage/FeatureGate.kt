package com.peldedex.zentetro.domain.model.usage

/** A feature whose use is checked against the plan and the usage counters before it runs. */
sealed interface FeatureGate {
    /**
     * The interface is sealed, so a when over gates without else must name every case; a new gate
     * breaks such a when until it is added.
     */
    data class AiPoweredRecording(val recordingId: Long) : FeatureGate
    data class CreateChatThread(val recordingId: Int) : FeatureGate
    data class SendChatMessage(val chatId: String) : FeatureGate

    /**
     * Checked against the monthly recording minutes. Without a known length, one minute must
     * remain.
     */
    data class StartRecording(val recordingDurationMinutes: Double = 1.0) : FeatureGate
    /**
     * Data objects: one instance each, equal only to themselves.
     */
    data object AudioImport : FeatureGate
    data object ShareToAppImport : FeatureGate

    data object CustomTemplate : FeatureGate
    data object SemanticSearch : FeatureGate
    data object MultilingualTranscription : FeatureGate
    data object SpeakerIdentification : FeatureGate
    data object ExportPdf : FeatureGate
    data object McpClaude : FeatureGate
    data object McpChatGpt : FeatureGate
    data object AdFree : FeatureGate
    data object OfflineTranscription : FeatureGate
    data object SpeakerRename : FeatureGate
    data object ExportAudio : FeatureGate
    data object ExportDocx : FeatureGate
    data object ExportSrt : FeatureGate
    data object RemoveBranding : FeatureGate
}
