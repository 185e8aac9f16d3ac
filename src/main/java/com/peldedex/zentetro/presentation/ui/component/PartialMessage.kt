/*
 * Pairs each partial-transcription state with its string resource; text holds a resource key,
 * which must be resolved, for example with stringResource, before display.
 */
package com.peldedex.zentetro.presentation.ui.component

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.full_transcription_audio_gone
import zentetro.composeapp.generated.resources.full_transcription_failed
import zentetro.composeapp.generated.resources.full_transcription_started
import org.jetbrains.compose.resources.StringResource

/**
 * Each of the three constants owns exactly one resource.
 */
enum class PartialMessage(val text: StringResource) {
    STARTED(Res.string.full_transcription_started),
    AUDIO_GONE(Res.string.full_transcription_audio_gone),
    FAILED(Res.string.full_transcription_failed),
}
