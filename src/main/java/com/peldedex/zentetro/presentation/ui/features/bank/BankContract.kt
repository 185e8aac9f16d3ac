/*
 * Groups the bank feature's screen state, incoming events and one-off effects as types
 * implementing the UiState, UiEvent and UiEffect markers.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

interface BankContract {

    enum class EntryPoint { COINS, NEW_CHAT, PREMIUM_ACCESS }

    /**
     * Defaults start in loading with zero coins, no subscription and no rewarded ad loaded.
     */
    data class State(
        val isLoading: Boolean = true,
        val coins: Int = 0,
        val isSubToUnlimited: Boolean = false,
        val isRewardedAdLoaded: Boolean = false
    ) : UiState

    sealed interface Event : UiEvent {
        data object ShowPaywall : Event
        data object ShowRewardedAd : Event
        /**
         * Carries the earned coin count.
         */
        data class OnRewardEarned(val coins: Int) : Event
    }

    sealed interface Effect : UiEffect {
        data object CloseBottomSheet : Effect
        data class ShowMessage(val message: String) : Effect
    }
}
