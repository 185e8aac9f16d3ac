package com.peldedex.zentetro.presentation.ui.features.home

import androidx.compose.runtime.internal.StabilityInferred
import androidx.paging.PagingData
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.insight.CustomPromptRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.repository.local.stats.UserStatsRepository
import com.peldedex.zentetro.platform.audio.AudioPlayerListener
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import database.Recording
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@StabilityInferred(parameters = 0)
class HomeViewModel(
    private val recordRepository: RecordRepository,
    private val settingsRepository: SettingsRepository,
    private val billingRepository: IBillingRepository,
    private val preferenceRepository: UserPreferencesRepository,
    private val userStatsRepository: UserStatsRepository,
    private val customPromptRepository: CustomPromptRepository,
    private val accountRepository: AccountRepository
) : BaseViewModel<HomeContract.Event, HomeContract.State, HomeContract.Effect>(),
    AudioPlayerListener {

    private var recordingListJob: Job? = null

    /**
     * The true flag is passed through unchanged to updateRecordings. Any failure is not handled
     * here.
     */
    private fun importNewRecording() {
        screenModelScope.launch(Dispatchers.IO) {
            recordRepository.updateRecordings(true)
        }
    }

    /**
     * Each observer collects until screenModelScope is cancelled. Calling one twice adds a second
     * collector on the same flow.
     */
    private fun observeUserName() {
        screenModelScope.launch(Dispatchers.IO) {
            settingsRepository.getUsername()
                .collect(UserNameCollector(this@HomeViewModel))
        }
    }

    private fun observeUserSession() {
        // This collector runs on the scope's default dispatcher, unlike the other observers here,
        // which use Dispatchers.IO.
        screenModelScope.launch {
            accountRepository.getSessionStatus().collect(UserSessionCollector(this@HomeViewModel))
        }
    }

    /**
     * Cancels the paging collector first, so an in-flight emission can't refill the list after it
     * is cleared. The reference is then dropped so a later start creates a fresh job.
     */
    private fun stopRecordingList() {
        recordingListJob?.cancel()
        recordingListJob = null
        setState { state -> clearRecordingListState(state) }
    }

    /**
     * Resets playback fields along with the list, so no row is marked as playing or partly played
     * once the list is gone. For example, currentProgress goes back to 0 and playingRecordingId
     * goes to null.
     */
    private fun clearRecordingListState(state: HomeContract.State): HomeContract.State {
        return state.copy(
            pagedRecordings = flowOf(PagingData.empty()),
            isPlaying = false,
            isPaused = false,
            currentProgress = 0L,
            playingRecordingId = null
        )
    }

    private fun observeSortOption() {
        screenModelScope.launch(Dispatchers.IO) {
            settingsRepository.getSortOption()
                .collect(SortOptionCollector(this@HomeViewModel))
        }
    }

    private fun observeUserSubs() {
        screenModelScope.launch(Dispatchers.IO) {
            billingRepository.isSubscribed()
                .collect(UserSubsCollector(this@HomeViewModel))
        }
    }

    private fun observeCurrentStreak() {
        screenModelScope.launch(Dispatchers.IO) {
            preferenceRepository.getCurrentStreakFlow()
                .collect(CurrentStreakCollector(this@HomeViewModel))
        }
    }

    private fun observeCustomPrompts() {
        screenModelScope.launch(Dispatchers.IO) {
            customPromptRepository.getAllPrompts()
                .collect(CustomPromptsCollector(this@HomeViewModel))
        }
    }

    /**
     * A failure is only logged. The streak stays as stored, and no error is sent to the UI.
     */
    private fun updateStreak() {
        screenModelScope.launch(Dispatchers.IO) {
            userStatsRepository.updateAppOpenStreak()
                .onFailure { error ->
                    Napier.e("Failed to update streak: ${error.message}", error)
                }
        }
    }

    private fun deleteMultipleRecordings(recordingSet: Set<Recording>) {
        screenModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                onDeleteMultipleRecordings()
            }
            // Deletion runs on the IO dispatcher, but the UI callbacks around it switch to Main.
            // onDeleteMultipleRecordings runs before the delete starts, so its state change comes
            // first.
            recordRepository.deleteMultipleRecordings(recordingSet).onFailure { error ->
                Napier.e("Error deleting the selected recordings: ${error.message}")
                // onFailure takes an inline lambda, so the suspending withContext call is allowed
                // here. The failure is logged and reported before the finished callback below.
                withContext(Dispatchers.Main) {
                    onDeleteMultipleFailed()
                }
            }
            // Runs whether or not the deletion succeeded
            withContext(Dispatchers.Main) {
                onDeleteMultipleFinished()
            }
        }
    }
}
