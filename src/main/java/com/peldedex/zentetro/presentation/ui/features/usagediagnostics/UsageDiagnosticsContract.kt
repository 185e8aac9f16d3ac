/*
 * Defines the usage diagnostics screen's MVI contract: one sharing flag as state, one toggle
 * event, no effects.
 */
package com.peldedex.zentetro.presentation.ui.features.usagediagnostics

import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

interface UsageDiagnosticsContract {

    data class State(
        val sharingEnabled: Boolean = false,
    ) : UiState

    sealed interface Event : UiEvent {
        /**
         * Carries the requested switch value rather than flipping the current one.
         */
        data class ToggleSharing(val enabled: Boolean) : Event
    }

    interface Effect : UiEffect
}
