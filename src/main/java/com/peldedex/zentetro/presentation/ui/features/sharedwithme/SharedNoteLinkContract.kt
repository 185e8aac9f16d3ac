package com.peldedex.zentetro.presentation.ui.features.sharedwithme

import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

/**
 * A link to a shared note: stash the pending id in the deeplink helper,
 * ask for sign-in when signed out, and open the note when signed in.
 */
interface SharedNoteLinkContract {

    data object State : UiState

    sealed interface Event : UiEvent {
        data class OnLink(val shareId: String) : Event
        data object OnOpened : Event
    }

    sealed interface Effect : UiEffect {
        /**
         * Sent at most once per shareId and tap while signed out.
         */
        data object SignIn : Effect
        /**
         * Carries both the derived local id and the raw shareId it came from.
         */
        data class Open(val sharedNoteId: Int, val shareId: String) : Effect
    }
}
