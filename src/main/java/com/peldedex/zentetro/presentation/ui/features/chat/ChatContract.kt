/*
 * Defines the chat screen's MVI contract: the events the UI emits, the immutable State it renders
 * and the one-off Effects it consumes. Events and Effects are sealed, so a `when` over either one
 * can be exhaustive without an else branch. State is a data class, so each update is a `copy` of
 * it.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import com.peldedex.zentetro.domain.model.ask.AskQuota
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState
import database.ChatEntity
import database.ChatMessageEntity

interface ChatContract {

    sealed interface Event : UiEvent {
        data class SendMessage(val text: String) : Event
        /**
         * Unlike SendMessage, this carries an analytics id alongside the text, so pinned
         * suggestions can be told apart from typed input.
         */
        data class SendPinnedSuggestion(val text: String, val analyticsId: String) : Event
        data class SelectChat(val chatId: String) : Event
        data object CreateNewChat : Event
        data object RetrySendMessage : Event
        data class UpdateMessageText(val text: String) : Event
        data class ShareMessage(val text: String) : Event
        data object CopyMessage : Event
        data object InAppReviewShown : Event
        data object InAppReviewComplete : Event
        data object InAppReviewError : Event
        data object GetChats : Event
        data object ToggleMoreSuggestions : Event
        /**
         * The hard and normal paywalls each have their own Boolean in State, so the two flags are
         * independent of each other.
         */
        data object ShowHardPaywall : Event
        data object ShowNormalPaywall : Event
        data object HidePaywall : Event
        data object DismissUpgradePrompt : Event
    }

    /**
     * Every field has a default, so `State()` is the initial screen: empty input, all three
     * resources Loading, no paywall, Ask disabled with unknown quota, and a 5-second hard-paywall
     * dismiss timeout.
     */
    data class State(
        val text: String = "",
        val isSending: Boolean = false,
        val isSubToUnlimited: Boolean = false,
        val actionShowInAppReview: Boolean = false,
        val currentChat: ResourceUiState<ChatEntity?> = ResourceUiState.Loading(),
        val messages: ResourceUiState<List<ChatMessageEntity>> = ResourceUiState.Loading(),
        val chats: ResourceUiState<List<ChatEntity>> = ResourceUiState.Loading(),
        val recordingDisplayName: String? = null,
        val isMoreSuggestionsExpanded: Boolean = false,
        val showHardPaywall: Boolean = false,
        val showNormalPaywall: Boolean = false,
        val remoteConfigHardPaywallDismissTimeoutSeconds: Long = 5L,
        /** Ask feature access result. */
        val featureAccessResult: FeatureAccessResult? = null,
        /** Whether Ask is available at all. */
        val askEnabled: Boolean = false,
        /** Free Ask quota, or `null` when unknown. */
        val askQuota: AskQuota? = null,
    ) : UiState {
        /** Free asks still available, derived from [askEnabled] and [askQuota]. */
        val freeQuestionsLeft: Int?
            get() = freeQuestionsLeft(askEnabled, askQuota)
    }

    /**
     * ShowMessage and ShowError both carry only a String, so a collector tells them apart by type
     * alone.
     */
    sealed interface Effect : UiEffect {
        data class ShowMessage(val message: String) : Effect

        data class ShowError(val message: String) : Effect
        data object NavigateToBank : Effect
        /**
         * The chat id is a plain String, the same type used by SelectChat.
         */
        data class NavigateToTranscript(val chatId: String) : Effect

        data object CloseDrawer : Effect
    }
}
