package com.peldedex.zentetro.presentation.ui.features.record

import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.remote.UserStatsApi
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import io.github.aakira.napier.Napier
import kotlinx.coroutines.launch

class RecordViewModel(
        private val userStatsApi: UserStatsApi,
        private val preferencesRepository: UserPreferencesRepository,
        private val getUserIdUseCase: GetUserIdUseCase,
):
        BaseViewModel<RecordContract.Event, RecordContract.State, RecordContract.Effect>() {

    /**
     * Check if recording tip should be shown
     */
    private fun checkRecordingTipVisibility() {
        screenModelScope.launch {
            val tipShown = preferencesRepository.recordingTipShown()
            setState { copy(showRecordingTip = !tipShown) }
        }
    }

    /**
     * Dismiss recording tip
     */
    private fun dismissRecordingTip() {
        screenModelScope.launch {
            preferencesRepository.setRecordingTipShown()
            setState { copy(showRecordingTip = false) }
        }
    }

    /**
     * Check if consent tip should be shown
     */
    private fun checkConsentTipVisibility() {
        screenModelScope.launch {
            val shouldShow = preferencesRepository.shouldShowRecordingConsentTip()
            setState { copy(showConsentTip = shouldShow) }
        }
    }

    /**
     * Dismiss recording consent tip
     */
    private fun dismissConsentTip() {
        screenModelScope.launch {
            preferencesRepository.setRecordingConsentTipShown()
            setState { copy(showConsentTip = false) }
        }
    }

    /**
     * Check if auto-delete prompt should be shown
     */
    private fun checkAutoDeletePromptVisibility() {
        screenModelScope.launch {
            val shown = preferencesRepository.getAutoDeletePromptShown()
            val alreadyEnabled = preferencesRepository.getAutoDeleteRecording()
            // The prompt appears only if it was never shown and auto-delete is still off.
            // Otherwise state is left untouched, keeping whatever value it already had.
            if (!shown && !alreadyEnabled) {
                setState { copy(showAutoDeletePrompt = true) }
            }
        }
    }

    /**
     * Toggle auto-delete from the auto-delete prompt
     */
    private fun toggleAutoDeleteFromPrompt(enabled: Boolean) {
        screenModelScope.launch {
            preferencesRepository.setAutoDeleteRecording(enabled)
            // The prompt is marked shown whether the user enabled or disabled auto-delete.
            preferencesRepository.setAutoDeletePromptShown()
            setState { copy(showAutoDeletePrompt = false) }
            // Local preferences and the hidden prompt are saved before this point, so the choice
            // holds even when no user id is available and the remote sync is skipped.
            val userId = getUserIdUseCase().getOrNull() ?: return@launch
            try {
                userStatsApi.updateAutoDeleteAudio(userId, enabled)
            } catch (e: Exception) {
                // A failed sync is only logged; the local setting stays as saved and is not rolled
                // back.
                Napier.e("Failed to sync auto-delete: ${e.message}")
            }
        }
    }

}
