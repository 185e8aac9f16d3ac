package com.peldedex.zentetro.presentation.ui.features.stats

import com.peldedex.zentetro.domain.model.user.UserStatsData
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

/**
 * Kullanıcı istatistiklerini yöneten ekran için MVI sözleşmesi.
 */
interface UserStatsContract {

    /**
     * İstatistik ekranının tek seferlik tepkileri.
     */
    sealed interface Effect : UiEffect {
        /**
         * Carries the finished share text, so the collector only stores it and opens the dialog
         * without building anything.
         */
        data class ShowShareDialog(val shareText: String) : Effect
        /**
         * Sent once as an effect; a collector that ignores it shows nothing, unlike errorMessage
         * in State, which stays until it is replaced.
         */
        data class ShowError(val message: String) : Effect
    }

    /**
     * İstatistik ekranına gönderilen kullanıcı ve lifecycle olayları.
     */
    sealed interface Event : UiEvent {
        data object LoadStats : Event
        /**
         * Kept apart from LoadStats so a refresh can be shown with isRefreshing while the current
         * stats stay in State.
         */
        data object RefreshStats : Event
        data object DismissError : Event
        data object ShareStats : Event
    }

    /**
     * İstatistik ekranına ait UI durumu.
     */
    data class State(
        val stats: ResourceUiState<UserStatsData?> = ResourceUiState.Idle,
        val isRefreshing: Boolean = false,
        val isLoadingBackground: Boolean = false,
        val errorMessage: String? = null
    ) : UiState
}
