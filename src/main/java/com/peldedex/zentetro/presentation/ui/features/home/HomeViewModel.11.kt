package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logCallRecordingImportCompleted
import com.peldedex.zentetro.analytics.logCallRecordingImportFailed
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.platform.audio.AudioPlayerListener
import com.peldedex.zentetro.platform.filepicker.PickedFile
import com.peldedex.zentetro.platform.platform
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import kotlin.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.error_generic_message
import zentetro.composeapp.generated.resources.error_title

class HomeViewModel(
    internal val preferenceRepository: UserPreferencesRepository,
    internal val analyticsHelper: AnalyticsHelper,
) : BaseViewModel<HomeContract.Event, HomeContract.State, HomeContract.Effect>(), AudioPlayerListener {

    /**
     * Held in the companion object, so the pending retry file is shared by every HomeViewModel
     * instance and outlives any one of them.
     */
    companion object {
        /**
         * The shared file whose import failed last, kept for a retry.
         */
        private var lastFailedSharedFile: PickedFile? = null
    }

    // ── Shared / call import ──────────────────────────────────────────────────

    private suspend fun showCallImportFailure(file: PickedFile?, reason: CallImportFailureReason) {
        // Report failure reason to analytics.
        val reasonStr = if (reason == CallImportFailureReason.TooShort) "too_short" else "error"
        // Analytics receives only "too_short" or "error"; every reason other than TooShort is
        // reported as "error".
        trackShareImportFailed(reasonStr)
        // Time the call-recording guide was finished, if any.
        val guideFinishedAt    = preferenceRepository.callRecordingGuideFinishedAt()
        // True when the import can be attributed to the call-recording guide.
        val isFromCallGuide    = guideFinishedAt.minutesSinceCallGuide(Clock.System.now().toEpochMilliseconds()) != null
        // Retry is offered for any failure tied to the call guide and for every non-Generic
        // reason; only a Generic failure outside the guide falls through to the plain dialog.
        val shouldShowRetry = isFromCallGuide || reason != CallImportFailureReason.Generic
        if (shouldShowRetry) {
            // Store the file so the retry action can re-import it.
            lastFailedSharedFile = file
            // State updates are switched to Main because this suspend function can be called from
            // an IO coroutine.
            withContext(Dispatchers.Main) {
                setState {
                    copy(
                        callImportFailure = CallImportFailure(
                            reason = reason,
                            hasFile = file != null
                        ),
                    )
                }
            }
        } else {
            // Generic failures outside the call guide get a plain error dialog.
            lastFailedSharedFile = null
            val errorDialog =
                ErrorDialogContent(
                    title = Res.string.error_title,
                    description = Res.string.error_generic_message,
                )
            withContext(Dispatchers.Main) { setState { copy(errorDialog = errorDialog) } }
        }
    }

    /** Re-imports the last failed shared file. */
    private fun retryCallImport() {
        // Grab the stored file before clearing state.
        val file = lastFailedSharedFile
        // The failure banner and the stored file are cleared before relaunching, so a second tap
        // cannot start a duplicate import of the same file.
        setState { copy(callImportFailure = null) }
        lastFailedSharedFile = null
        // If no file was kept, the banner is still dismissed but nothing is re-imported.
        if (file == null) return
        screenModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main, HomeViewModelRetryCallImportClosure2x1(this@HomeViewModel))
            try {
                // Re-process the file.
                processAndImportSharedFile(file)
            } finally {
                // Runs in finally, so the Main-thread closure executes even if processing throws
                // or the scope is cancelled.
                withContext(Dispatchers.Main, HomeViewModelRetryCallImportClosure2x2(this@HomeViewModel))
            }
        }
    }

    // ── Call import analytics helpers ─────────────────────────────────────────

    /**
     * Logs a completed import when it can be attributed to the call-recording guide.
     */
    private suspend fun trackShareImportCompleted() {
        // Time the call-recording guide was finished, if any.
        val guideFinishedAt = preferenceRepository.callRecordingGuideFinishedAt()
        // A null result means the import cannot be attributed to the call guide, and nothing is
        // logged.
        val minutesSinceGuide = guideFinishedAt.minutesSinceCallGuide(Clock.System.now().toEpochMilliseconds())
        // Report successful import to analytics.
        if (minutesSinceGuide != null) {
            // The platform name is lowercased before logging.
            val platformName = platform.os.name.lowercase()
            analyticsHelper.logCallRecordingImportCompleted(platformName, minutesSinceGuide)
        }
    }

    /**
     * Logs a failed import when it can be attributed to the call-recording guide.
     */
    internal suspend fun trackShareImportFailed(reason: String) {
        // Time the call-recording guide was finished, if any.
        val guideFinishedAt = preferenceRepository.callRecordingGuideFinishedAt()
        val minutesSinceGuide = guideFinishedAt.minutesSinceCallGuide(Clock.System.now().toEpochMilliseconds())
        // Report failure reason to analytics.
        if (minutesSinceGuide != null) {
            // Failure events carry only the reason, not the minutes since the guide.
            analyticsHelper.logCallRecordingImportFailed(reason)
        }
    }
}
