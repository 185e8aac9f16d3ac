/*
 * Defines the meeting widget's MVI contract. User and meeting events come in as Event values,
 * display data is held in one immutable State that is updated by copying, and one-off errors go
 * out as ShowError effects instead of being kept in state.
 */
package com.peldedex.zentetro.presentation.ui.features.meetingwidget

import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

interface MeetingWidgetContract {
    /**
     * Phase has no stopped or ended value, so a hidden widget is shown by State.visible rather
     * than by Phase.
     */
    enum class Phase { WaitingToStart, Recording, Paused }

    sealed interface Event : UiEvent {
        data object MeetingDetected : Event
        data object MeetingEnded : Event
        data object StartClicked : Event
        data object PauseClicked : Event
        data object ResumeClicked : Event
        data object StopClicked : Event
        data object DismissClicked : Event
        data object GrantPermissionClicked : Event
        data object RemoveMeetingClicked : Event
    }

    /**
     * The defaults describe a hidden widget that has not started, with a zero timer and no error,
     * warning or label.
     */
    data class State(
        val visible: Boolean = false,
        val phase: Phase = Phase.WaitingToStart,
        val elapsedTime: String = "00:00",
        val amplitude: Float = 0f,
        val needsScreenRecordingPermission: Boolean = false,
        val errorMessage: String? = null,
        val limitWarning: String? = null,
        val isOverLimit: Boolean = false,
        val meetingLabel: String? = null,
    ) : UiState

    sealed interface Effect : UiEffect {
        data class ShowError(val msg: String) : Effect
    }
}
