/*
 * Exposes a user's local stats to the stats screen as state and turns screen events into
 * repository calls. On creation it first starts collecting the repository's stats stream, then
 * runs a one-time load. Each value from the stream becomes the Success data and ends any refresh.
 * The load and refresh calls only switch loading flags and report failures in the state. Sharing
 * builds text from the current Success data and sends it out as a one-shot effect.
 */
package com.peldedex.zentetro.presentation.ui.features.stats

import com.peldedex.zentetro.domain.repository.local.stats.UserStatsRepository
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.utils.format1Decimal
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable

import io.github.aakira.napier.Napier

import kotlinx.coroutines.launch

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.share_stats_text

/**
 * ViewModel for User Stats screen
 * Manages local stats data state and sharing functionality
 */
class UserStatsViewModel(
    private val userStatsRepository: UserStatsRepository
) : BaseViewModel<UserStatsContract.Event, UserStatsContract.State, UserStatsContract.Effect>() {

    init {
        // The collector is launched before the load, so stream values are taken in from the first
        // load onward.
        observeStats()
        loadStats()
    }

    override fun createInitialState(): UserStatsContract.State {
        return UserStatsContract.State()
    }

    override fun handleEvent(event: UserStatsContract.Event) {
        when (event) {
            is UserStatsContract.Event.LoadStats -> loadStats()
            is UserStatsContract.Event.RefreshStats -> refreshStats()
            is UserStatsContract.Event.DismissError -> dismissError()
            is UserStatsContract.Event.ShareStats -> shareStats()
        }
    }

    /**
     * Observe stats changes from repository
     */
    private fun observeStats() {
        screenModelScope.launch {
            userStatsRepository.observeUserStatsData().collect { statsData ->
                setState {
                    // Clearing isRefreshing here means any emission ends the refresh indicator,
                    // even before refreshStats gets its own result.
                    copy(
                        stats = ResourceUiState.Success(statsData),
                        isRefreshing = false
                    )
                }
            }
        }
    }

    /**
     * Load user stats (initial load)
     */
    private fun loadStats() {
        screenModelScope.launch {
            setState { copy(isLoadingBackground = true) }

            // Success only clears the background flag, because the stats data reaches the state
            // through observeStats. Failure replaces stats with Error, even if a Success value was
            // already shown.
            userStatsRepository.getUserStatsData()
                .onSuccess {
                    Napier.d("Initial stats loaded successfully")
                    setState { copy(isLoadingBackground = false) }
                }
                .onFailure { exception ->
                    Napier.e("Failed to load user stats: ${exception.message}", exception)
                    // If the exception has no message, stats gets the fallback text but
                    // errorMessage is set to null.
                    setState {
                        copy(
                            stats = ResourceUiState.Error(exception.message ?: "Failed to load stats"),
                            isLoadingBackground = false,
                            errorMessage = exception.message
                        )
                    }
                }
        }
    }

    /**
     * Refresh stats
     */
    private fun refreshStats() {
        screenModelScope.launch {
            setState { copy(isRefreshing = true) }

            // A failed refresh keeps the current stats and reports only through errorMessage.
            // isRefreshing is cleared on both outcomes.
            userStatsRepository.refreshStats()
                .onSuccess {
                    Napier.d("Stats refreshed successfully")
                    setState {
                        copy(
                            isRefreshing = false
                        )
                    }
                }
                .onFailure { exception ->
                    Napier.e("Failed to refresh user stats: ${exception.message}", exception)
                    setState {
                        copy(
                            isRefreshing = false,
                            errorMessage = exception.message
                        )
                    }
                }
        }
    }

    /**
     * Dismiss error message
     */
    private fun dismissError() {
        // Only the message is cleared, so an Error set by loadStats stays in stats.
        setState {
            copy(errorMessage = null)
        }
    }

    /**
     * Share stats - emits UI effect to show share dialog
     */
    private fun shareStats() {
        (currentState.stats as? ResourceUiState.Success)?.data?.let { statsData ->
            val shareText = getStringOutsideComposable(
                Res.string.share_stats_text,
                statsData.timeSavedHours.format1Decimal(),
                statsData.totalRecordings,
                statsData.currentStreak,
                statsData.wordsGeneratedByAI,
                statsData.novelPagesEquivalent
            )

            // This runs only inside the let. If stats is not Success or its data is null, no
            // effect is sent and sharing does nothing.
            setEffect {
                UserStatsContract.Effect.ShowShareDialog(shareText)
            }
        }
    }
}
