/*
 * Declares the MVI contract for app-wide UI. Events carry inputs in, a single immutable State
 * holds current values, and Effects are one-shot outputs.
 */
package com.peldedex.zentetro.presentation.ui.features.global

import com.peldedex.zentetro.domain.model.FontSize
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

/**
 * Events, state and effects for app-wide UI configs and user state.
 */
interface GlobalContract {
    /**
     * Object events carry no data, while class events carry the value to apply.
     */
    sealed interface Event : UiEvent {
        data object ShowHardPaywall : Event
        data object ShowNormalPaywall : Event
        data object CheckAuthSessionStatus : Event
        data class UpdateTopBarVisibility(val isVisible: Boolean) : Event
        data class UpdateSelectionMode(val isActive: Boolean) : Event
        data object UpdateLastSeenAppVersion : Event
        data class UpdateFontSize(val fontSize: FontSize) : Event
        data class SetSidebarExpanded(val expanded: Boolean) : Event
        /**
         * Unlike SetSidebarExpanded, this carries no target value, so its result depends on the
         * current sidebarExpanded.
         */
        data object ToggleSidebar : Event
        /**
         * A null labelId is allowed, matching the nullable selectedLabelId in State.
         */
        data class SetSelectedLabelId(val labelId: Int?) : Event

        /** Asks for the recording sheet to be opened. */
        data object RequestOpenRecordingSheet : Event
    }

    /**
     * Every field has a default, so State() gives the starting values: top bar visible, font
     * LARGE, sidebar collapsed, no avatar and no label selected.
     */
    data class State(
        val userEnteredEmail: Boolean = false,
        val userAvatarUrl: String? = null,
        val isTopBarVisible: Boolean = true,
        val isSelectionModeActive: Boolean = false,
        val fontSize: FontSize = FontSize.LARGE,
        val sidebarExpanded: Boolean = false,
        val selectedLabelId: Int? = null
    ) : UiState

    /**
     * These are consumed once, unlike State, which persists between updates.
     */
    sealed interface Effect : UiEffect {
        data object ShowHardPaywall : Effect
        data object ShowNormalPaywall : Effect
        data object NavigateToLogin : Effect

        /** One-shot effect to open the recording sheet. */
        data object OpenRecordingSheet : Effect
    }
}
