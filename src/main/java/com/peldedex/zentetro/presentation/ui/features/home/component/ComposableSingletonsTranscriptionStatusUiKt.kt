/*
 * Holds composable lambdas created once on the object: one draws the retry label inside a row, the
 * rest are previews. Each preview builds a mock recording with createMockRecording from an id, a
 * title and a TranscriptStatus string. It then renders TranscriptionStatusUi with a no-op retry
 * callback and a fixed upload progress.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.peldedex.zentetro.domain.model.TranscriptStatus
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.retry
import org.jetbrains.compose.resources.stringResource

internal object ComposableSingletonsTranscriptionStatusUiKt {
    /**
     * The RowScope receiver means this can only be called from a row-scoped slot such as button
     * content; the text comes from the generated retry string resource.
     */
    val retryTextLambda: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(Res.string.retry))
    }

    /**
     * Upload progress is passed as a fraction (0.3f), while transcriptionProgress in the later
     * previews takes whole numbers such as 25 or 75.
     */
    val uploadingPreviewLambda: @Composable (() -> Unit) = {
        val recording = createMockRecording(1, "Uploading", TranscriptStatus.UPLOADING.status)
        TranscriptionStatusUi(recording = recording, onClickRetry = {}, uploadProgress = 0.3f)
    }

    /**
     * The recording's transcriptionProgress and the uploadProgress passed here differ (25 vs 0.6); the
     * preview shows whichever the status UI reads.
     */
    val analysingPreviewLambda: @Composable (() -> Unit) = {
        val recording = createMockRecording(2, "Analysing", TranscriptStatus.ANALYSING.status, transcriptionProgress = 25)
        TranscriptionStatusUi(recording = recording, onClickRetry = {}, uploadProgress = 0.6f)
    }

    /**
     * Each preview uses its own id, from 1 to 5.
     */
    val transcribingPreviewLambda: @Composable (() -> Unit) = {
        val recording =
            createMockRecording(3, "Transcribing", TranscriptStatus.TRANSCRIBING.status, transcriptionProgress = 75)
        TranscriptionStatusUi(recording = recording, onClickRetry = {}, uploadProgress = 0.9f)
    }

    /**
     * Both progress values are left at their defaults or zero, and retry is a no-op, so tapping it
     * in the preview does nothing.
     */
    val errorPreviewLambda: @Composable (() -> Unit) = {
        val recording = createMockRecording(4, "Error", TranscriptStatus.ERROR.status)
        TranscriptionStatusUi(recording = recording, onClickRetry = {}, uploadProgress = 0f)
    }

    /**
     * Uses UPLOADING with oldDateTime set, not ERROR, so the timeout preview shows an upload that
     * stalled; progress is 0 because none is shown.
     */
    val uploadTimeoutPreviewLambda: @Composable (() -> Unit) = {
        val recording =
            createMockRecording(5, "Upload Timeout", TranscriptStatus.UPLOADING.status, oldDateTime = true)
        TranscriptionStatusUi(recording = recording, onClickRetry = {}, uploadProgress = 0f)
    }
}
