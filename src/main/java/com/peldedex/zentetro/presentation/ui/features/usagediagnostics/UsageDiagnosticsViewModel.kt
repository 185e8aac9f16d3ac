/*
 * Keeps the diagnostics screen's switch in step with stored replay consent, with the manager as
 * the only source of the value.
 */
package com.peldedex.zentetro.presentation.ui.features.usagediagnostics

import com.peldedex.zentetro.analytics.posthog.ReplayConsentManager
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.usagediagnostics.UsageDiagnosticsContract.Effect
import com.peldedex.zentetro.presentation.ui.features.usagediagnostics.UsageDiagnosticsContract.Event
import com.peldedex.zentetro.presentation.ui.features.usagediagnostics.UsageDiagnosticsContract.State

import kotlinx.coroutines.launch

/**
 * Usage & diagnostics screen: mirrors [ReplayConsentManager.captureAllowed] into
 * the screen state and routes the switch through [ReplayConsentManager.setChoice].
 */
class UsageDiagnosticsViewModel(
    private val replayConsentManager: ReplayConsentManager,
) : BaseViewModel<Event, State, Effect>() {

    init {
        // Collection runs for the lifetime of screenModelScope, so later changes to captureAllowed
        // keep reaching the state.
        screenModelScope.launch {
            replayConsentManager.captureAllowed.collect { allowed ->
                setState { copy(sharingEnabled = allowed) }
            }
        }
    }

    /**
     * Starts with sharing off until captureAllowed emits its first value.
     */
    override fun createInitialState(): State = State()

    /**
     * State is not set here; the switch moves only when captureAllowed emits a new value.
     */
    override fun handleEvent(event: Event) {
        when (event) {
            is Event.ToggleSharing -> replayConsentManager.setChoice(event.enabled)
        }
    }
}
