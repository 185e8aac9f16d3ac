/*
 * Defines the share screen's MVI contract: the user events it accepts, the immutable state it
 * renders, and the one-shot effects reporting how a share ended.
 */
package com.peldedex.zentetro.presentation.ui.features.share

import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState
import com.peldedex.zentetro.presentation.ui.features.share.model.ShareFormat
import com.peldedex.zentetro.presentation.ui.features.share.model.ShareOptions

interface ShareContract {

    /**
     * Each toggle carries the new value instead of flipping the current one, so a repeated event
     * leaves the option unchanged; TogglePreview has no payload.
     */
    sealed interface Event : UiEvent {
        data class SelectFormat(val format: ShareFormat) : Event
        data class ToggleSpeakerNames(val enabled: Boolean) : Event
        data class ToggleTimestamps(val enabled: Boolean) : Event
        data class ToggleMergeSpeakers(val enabled: Boolean) : Event
        data class ToggleMonologueMode(val enabled: Boolean) : Event
        data class ToggleRemoveBranding(val enabled: Boolean) : Event
        data class ToggleIncludeSummary(val enabled: Boolean) : Event
        data class ToggleIncludeTranscript(val enabled: Boolean) : Event
        data object TogglePreview : Event
        data object OnShareClick : Event
        data object DismissUpgradePrompt : Event
    }

    /**
     * The defaults describe the screen before anything loads: TXT format, default options, no
     * preview text, zero words, and a transcript but no summary available.
     */
    data class State(
        val selectedFormat: ShareFormat = ShareFormat.TXT,
        val options: ShareOptions = ShareOptions(),
        val previewText: String = "",
        val exportContent: String = "",
        val wordCount: Int = 0,
        val isExporting: Boolean = false,
        val isPro: Boolean = false,
        val hasSegments: Boolean = false,
        val hasAudio: Boolean = false,
        val isInsight: Boolean = false,
        val contentLabel: String = "Transcript",
        val recordingName: String = "",
        val featureAccessResult: FeatureAccessResult? = null,
        val summaryAvailable: Boolean = false,
        val transcriptAvailable: Boolean = true,
        val previewExpanded: Boolean = false
    ) : UiState {
        /**
         * Computed on every read from the format and the two include flags, so it never goes stale
         * after copy() changes them.
         */
        val canShare: Boolean
            get() = ShareExportGate.hasContentToShare(
                selectedFormat,
                options.includeSummary,
                options.includeTranscript
            )
    }

    /**
     * ShareError carries its message as plain text.
     */
    sealed interface Effect : UiEffect {
        data object ShareCompleted : Effect
        data class ShareError(val message: String) : Effect
    }
}
