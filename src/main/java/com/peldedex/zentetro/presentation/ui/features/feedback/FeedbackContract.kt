package com.peldedex.zentetro.presentation.ui.features.feedback

import com.peldedex.zentetro.domain.model.feedback.FeedbackEntryPoint
import com.peldedex.zentetro.domain.model.feedback.FeedbackRating
import com.peldedex.zentetro.domain.model.feedback.FeedbackScreenshot
import com.peldedex.zentetro.domain.model.feedback.FeedbackTopic
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

interface FeedbackContract {

    /** Progress of the feedback form. */
    enum class Phase { EDITING, SENDING, SENT }

    /** A classified failure with the key used to report it to analytics. */
    enum class ErrorKind(val analyticsKey: String) {
        /**
         * The analytics key, not the constant name, is what gets reported, so constants can be
         * renamed freely but changing a key string splits the reported data.
         */
        OFFLINE("offline"),
        FAILED("failed"),
        RATE_LIMITED("rate_limited"),
        NOT_SIGNED_IN("not_signed_in"),
        SCREENSHOT_REJECTED("screenshot_rejected"),
    }

    /**
     * The defaults describe a fresh form: settings entry point, no rating, no topics, empty
     * message, no screenshot, editing phase and no error.
     */
    data class State(
        val entry: FeedbackEntryPoint = FeedbackEntryPoint.SETTINGS,
        val rating: FeedbackRating? = null,
        val topics: Set<FeedbackTopic> = emptySet(),
        val message: String = "",
        val screenshot: FeedbackScreenshot? = null,
        /** Set while a picked screenshot is being prepared; blocks sharing. */
        val isPreparingScreenshot: Boolean = false,
        val phase: Phase = Phase.EDITING,
        val errorKind: ErrorKind? = null,
    ) : UiState {
        /** Share needs a rating, the editing phase and no screenshot in preparation; the message is not required. */
        val canShare: Boolean
            get() = rating != null && phase == Phase.EDITING && !isPreparingScreenshot
    }

    sealed interface Event : UiEvent {
        /**
         * Carries the entry point the form was opened from, which replaces the settings default.
         */
        data class Opened(val entry: FeedbackEntryPoint) : Event
        data class SelectRating(val rating: FeedbackRating) : Event
        data class ToggleTopic(val topic: FeedbackTopic) : Event
        data class UpdateMessage(val message: String) : Event

        /** Raw bytes of the picked screenshot. */
        class ScreenshotPicked(val bytes: ByteArray) : Event
        data object ScreenshotPickFailed : Event
        data object RemoveScreenshot : Event
        data object Share : Event
        data object NavigateBack : Event
        data object Done : Event
    }

    /**
     * One-shot actions for the screen, kept out of State so that they are not replayed when the
     * state is re-read.
     */
    sealed interface Effect : UiEffect {
        data object NavigateBack : Effect

        /** Moves focus to the message field. */
        data object FocusMessage : Effect
    }
}
