/*
 * Transcription stages; declaration order sets each constant's ordinal.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component

enum class TranscriptionStage {
    INITIAL,
    UPLOAD,
    ANALYSIS,
    TRANSCRIPTION
}
