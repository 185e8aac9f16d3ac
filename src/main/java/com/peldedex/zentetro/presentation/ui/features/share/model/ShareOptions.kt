/*
 * Holds share toggles as an immutable value. By default speaker names are shown, speakers are
 * merged and the transcript is included, while timestamps, monologue mode, branding removal and
 * the summary are off.
 */
package com.peldedex.zentetro.presentation.ui.features.share.model

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
data class ShareOptions(
    val showSpeakerNames: Boolean = true,
    val showTimestamps: Boolean = false,
    val mergeSpeakers: Boolean = true,
    val monologueMode: Boolean = false,
    val removeBranding: Boolean = false,
    val includeSummary: Boolean = false,
    val includeTranscript: Boolean = true,
)
