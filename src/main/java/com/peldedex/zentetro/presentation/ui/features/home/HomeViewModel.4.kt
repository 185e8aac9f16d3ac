package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.UserSession
import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.domain.repository.local.insight.InsightRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.platform.audio.AudioPlayerListener
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import database.Recording
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel(
    internal val recordRepository: RecordRepository,
    private val insightRepository: InsightRepository,
) : BaseViewModel<HomeContract.Event, HomeContract.State, HomeContract.Effect>(), AudioPlayerListener {

    private fun renameRecordingDisplayName(recording: Recording, displayName: String) {
        screenModelScope.launch(Dispatchers.IO) {
            recordRepository.updateRecordingDisplayName(recording.id, displayName)
                .onFailure { e ->
                    Napier.e("Error updating recording displayName: ${e.message}")
                    withContext(Dispatchers.Main, HomeViewModelRenameRecordingDisplayNameClosure1x2x1(this@HomeViewModel))
                }
        }
    }

    private fun deleteRecording(recording: Recording) {
        screenModelScope.launch(Dispatchers.IO) {
            // The UI step runs on Main before the IO delete, and the closing step runs whether the
            // delete succeeded or failed.
            withContext(Dispatchers.Main, HomeViewModelDeleteRecordingClosure1x1(this@HomeViewModel))
            recordRepository.deleteRecording(recording).onFailure { e ->
                Napier.e("Error deleting recording: ${e.message}")
            }
            withContext(Dispatchers.Main, HomeViewModelDeleteRecordingClosure1x4x1(this@HomeViewModel))
        }
    }
    private fun deleteRecordingAudioOnly(recording: Recording) {
        screenModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main, HomeViewModelDeleteRecordingAudioOnlyClosure1x1(this@HomeViewModel))
            recordRepository.deleteRecordingAudioOnly(recording).onFailure { e ->
                Napier.e("Failed to delete recording audio: ${e.message}")
            }
            withContext(Dispatchers.Main, HomeViewModelDeleteRecordingAudioOnlyClosure1x3x1(this@HomeViewModel))
        }
    }


    @Volatile
    private var summaryBackfillDoneForUser: String? = null
    @Volatile
    private var summaryBackfillRunningForUser: String? = null
    @Volatile
    private var summaryBackfillJob: Job? = null

    /**
     * Resetting the done marker lets a later call retry the backfill for the same user.
     */
    internal fun cancelSummaryBackfill() {
        summaryBackfillJob?.cancel()
        summaryBackfillJob = null
        summaryBackfillRunningForUser = null
        summaryBackfillDoneForUser = null
    }

    /**
     * Localiza recordings sem summary (ate 100) e popula em background.
     * Ja tenta apenas uma vez por usuario.
     */
    internal fun maybeBackfillSummaries(recordings: List<RecordingWithLabels>) {
        // Without a signed-in user nothing is attempted, and no flags change.
        val uid = UserSession.getUserId()?.toString() ?: return
        if (recordings.isEmpty()) return
        // At most one run per user at a time, and none after one completed for the current user.
        if (summaryBackfillDoneForUser == uid || summaryBackfillRunningForUser == uid) return

        val candidates = recordings.asSequence()
            .filter {
                // Only recordings whose state matches PROCESSED, ignoring case, with a null, empty
                // or blank summary qualify; a null state never matches.
                it.state?.equals(RecordState.PROCESSED.name, ignoreCase = true) == true &&
                        it.summary.isNullOrBlank()
            }
            .sortedWith(HomeViewModelMaybeBackfillSummariesInlinedSortedByDescendingClosure())
            .take(100)
            .map { it.id }
            .toList()

        if (candidates.isEmpty()) return

        // Set before launching so a second call arriving before the coroutine starts sees the run
        // as in progress.
        summaryBackfillRunningForUser = uid
        summaryBackfillJob = screenModelScope.launch(Dispatchers.IO) {
            try {
                val completed = insightRepository.backfillSummaries(uid, candidates)
                // Dropping a result that arrives after the user changed leaves a new user's
                // backfill still possible on a later call.
                if (completed && UserSession.getUserId()?.toString() == uid) {
                    summaryBackfillDoneForUser = uid
                }
            } finally {
                // The field is cleared only if it still names this user, so a run started
                // afterwards for another user is not wiped out; cancellation or a thrown error
                // also reach this block.
                if (summaryBackfillRunningForUser == uid) {
                    summaryBackfillRunningForUser = null
                }
            }
        }
    }

}
