package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.model.feedback.FeedbackEntryPoint
import com.peldedex.zentetro.domain.model.salesaccount.AccountSuggestion
import com.peldedex.zentetro.presentation.mvi.UiEffect
import org.jetbrains.compose.resources.StringResource

/**
 * Contract shared by the transcript screen and its ViewModel: Intent flows from UI to ViewModel,
 * Effect flows back as one-off actions that are not kept in state.
 */
interface TranscriptContract {
    /** State of linking an orphan call to an account. */
    data class OrphanCallLinkState(
        /** Whether the call is flagged as an orphan call. */
        val isOrphan: Boolean,
        /** Whether the account picker is currently open. */
        val pickerOpen: Boolean = false,
        /** Candidate accounts to pick from. */
        val accounts: List<AccountSuggestion> = emptyList(),
        val isLoadingAccounts: Boolean = false,
        val isLinking: Boolean = false,
        /** Name of the account the call was linked to. */
        val linkedAccountName: String? = null,
        val errorMessage: String? = null,
    )

    /** Events the UI sends to the ViewModel. */
    sealed interface Intent {
        /**
         * Sent by the UI to ask the ViewModel to load the screen.
         */
        data object Screen__Load : Intent
    }

    /** One-off effects the ViewModel asks the UI to perform. */
    sealed interface Effect : UiEffect {
        /**
         * Asks the UI to leave the transcript screen; being an effect, it runs once rather than
         * replaying from state.
         */
        data object NavigateBack : Effect

        /** Open the insight of the given [type] for this call. */
        data class OpenInsight(val type: InsightType) : Effect

        /**
         * Moves the pager to [page]; the page index must exist in the UI's pager, since nothing
         * here checks its range.
         */
        data class SelectTab(val page: Int) : Effect

        /** Show the Translate language picker. */
        data object OpenTranslatePicker : Effect

        /** Open the Ask Anything chat. */
        data object OpenAskAnything : Effect

        /** Show a message given as a string resource. */
        data class ShowMessage(val message: StringResource) : Effect

        /** Copy [text] to the system clipboard at the UI layer. */
        data class CopyText(val text: String) : Effect

        /** Open the share sheet. */
        data object OpenShare : Effect

        /** Show that the share link [url] was copied. */
        data class ShowShareLinkCopied(val url: String) : Effect

        /** Open the label picker for this call. */
        data class OpenSelectLabels(val fromMenu: Boolean = false) : Effect

        /** Open the write-note screen for this call. */
        data object OpenWriteNote : Effect

        /** Open the feedback screen for the given [entry] point. */
        data class NavigateToFeedback(val entry: FeedbackEntryPoint) : Effect
    }
}
