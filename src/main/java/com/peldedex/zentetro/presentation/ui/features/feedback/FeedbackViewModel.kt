/*
 * Drives the feedback screen. handleEvent either edits an immutable state copy through setState or
 * emits a one-shot effect through setEffect. The rating, topic and screenshot-preparation events
 * are ignored unless the phase is EDITING, and most edits clear the error on display. Sharing
 * checks connectivity and builds a draft from the current state. It then switches to SENDING and
 * calls the repository in a coroutine. Success logs analytics and ends in SENT, while every
 * failure goes through fail, which logs the mapped error kind and returns to EDITING so the user
 * can retry.
 */
package com.peldedex.zentetro.presentation.ui.features.feedback

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logFeedbackScreenViewed
import com.peldedex.zentetro.analytics.logFeedbackShareFailed
import com.peldedex.zentetro.analytics.logFeedbackShared
import com.peldedex.zentetro.domain.model.feedback.AppFeedbackDraft
import com.peldedex.zentetro.domain.model.feedback.AppFeedbackError
import com.peldedex.zentetro.domain.model.feedback.AppFeedbackLimits
import com.peldedex.zentetro.domain.model.feedback.FeedbackRating
import com.peldedex.zentetro.domain.model.feedback.FeedbackTopic
import com.peldedex.zentetro.domain.repository.feedback.AppFeedbackRepository
import com.peldedex.zentetro.domain.repository.feedback.ScreenshotProcessor
import com.peldedex.zentetro.platform.network.Konnectivity
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.feedback.FeedbackContract.ErrorKind
import com.peldedex.zentetro.presentation.ui.features.feedback.FeedbackContract.Phase
import io.github.aakira.napier.Napier
import kotlinx.coroutines.launch

/**
 * Feedback screen state machine.
 *
 * The client id ([clientId]) is minted on the first share attempt and reused for
 * retries until a share succeeds, after which it is reset.
 */
class FeedbackViewModel(
    private val repository: AppFeedbackRepository,
    private val screenshotProcessor: ScreenshotProcessor,
    private val network: Konnectivity,
    private val analytics: AnalyticsHelper,
    private val newClientId: () -> String,
) : BaseViewModel<FeedbackContract.Event, FeedbackContract.State, FeedbackContract.Effect>() {
    override fun createInitialState(): FeedbackContract.State = FeedbackContract.State()

    /** Lazily minted once; null again after a successful share. */
    private var clientId: String? = null

    override fun handleEvent(event: FeedbackContract.Event) {
        when (event) {
            is FeedbackContract.Event.Opened -> {
                // The entry is kept in state because share copies it into the draft and fail reads
                // its key for analytics.
                setState { copy(entry = event.entry) }
                analytics.logFeedbackScreenViewed(event.entry.key)
            }

            is FeedbackContract.Event.SelectRating -> selectRating(event.rating)

            is FeedbackContract.Event.ToggleTopic -> toggleTopic(event.topic)

            // The message is capped at 2000 characters.
            is FeedbackContract.Event.UpdateMessage ->
                setState { copy(message = event.message.take(AppFeedbackLimits.MAX_MESSAGE_CHARS), errorKind = null) }

            is FeedbackContract.Event.ScreenshotPicked -> prepareScreenshot(event.bytes)

            FeedbackContract.Event.ScreenshotPickFailed ->
                setState { copy(errorKind = ErrorKind.SCREENSHOT_REJECTED) }

            FeedbackContract.Event.RemoveScreenshot -> setState { copy(screenshot = null, errorKind = null) }

            FeedbackContract.Event.Share -> share()

            FeedbackContract.Event.NavigateBack,
            FeedbackContract.Event.Done,
            -> setEffect { FeedbackContract.Effect.NavigateBack }
        }
    }

    private fun selectRating(rating: FeedbackRating) {
        // Rating is frozen while SENDING or after SENT, so on-screen state matches what was sent.
        if (currentState.phase != Phase.EDITING) return
        // Tapping the current rating deselects it (optional rating).
        setState { copy(rating = if (this.rating == rating) null else rating, errorKind = null) }
    }

    private fun toggleTopic(topic: FeedbackTopic) {
        if (currentState.phase != Phase.EDITING) return
        // This is computed from the pre-update set so FocusMessage fires only when OTHER is newly
        // added. For example, if the topics are {OTHER}, toggling OTHER sets adding to false, so
        // it is removed and no effect is emitted.
        val adding = topic !in currentState.topics
        setState {
            copy(
                topics = if (adding) topics + topic else topics - topic,
                errorKind = null,
            )
        }
        // Choosing "Other" moves focus to the message field.
        if (adding && topic == FeedbackTopic.OTHER) setEffect { FeedbackContract.Effect.FocusMessage }
    }

    private fun prepareScreenshot(bytes: ByteArray) {
        if (currentState.phase != Phase.EDITING) return
        screenModelScope.launch {
            // Flag the screenshot as being prepared while it is decoded and compressed.
            setState { copy(isPreparingScreenshot = true, errorKind = null) }
            // On failure the copy leaves screenshot untouched, so any previously prepared
            // screenshot stays attached.
            screenshotProcessor.prepare(bytes)
                .onSuccess { shot -> setState { copy(screenshot = shot, isPreparingScreenshot = false) } }
                .onFailure { e ->
                    Napier.w("Feedback screenshot could not be prepared", e)
                    setState { copy(isPreparingScreenshot = false, errorKind = ErrorKind.SCREENSHOT_REJECTED) }
                }
        }
    }

    private fun share() {
        val current = currentState
        // Without a rating the share returns silently, with no error and no analytics event.
        val rating = current.rating ?: return // nothing to share until rated
        if (!current.canShare) return
        // The offline check runs before an id is minted or the phase changes, so an offline tap
        // only reports OFFLINE through fail.
        if (!network.isConnected()) {
            fail(ErrorKind.OFFLINE)
            return
        }
        // A failed attempt returns to EDITING. The retry therefore sends this same id but rebuilds
        // the draft, which may have edited content.
        val id = clientId ?: newClientId().also { clientId = it }
        // Only the draft's message is trimmed and the state keeps the raw text. A whitespace-only
        // message is therefore sent empty and logged with hasMessage false.
        val draft =
            AppFeedbackDraft(
                clientId = id,
                rating = rating,
                topics = current.topics,
                message = current.message.trim(),
                screenshot = current.screenshot,
                entry = current.entry,
            )
        // SENDING is set synchronously before launching, so the EDITING guards reject edits while
        // the request is in flight.
        setState { copy(phase = Phase.SENDING, errorKind = null) }
        screenModelScope.launch {
            repository.share(draft)
                .onSuccess {
                    analytics.logFeedbackShared(
                        entry = draft.entry.key,
                        rating = draft.rating.value,
                        topics = draft.topics.sortedBy { it.ordinal }.joinToString(",") { it.key },
                        hasMessage = draft.message.isNotEmpty(),
                        hasScreenshot = draft.screenshot != null,
                    )
                    clientId = null // next share is a new attempt
                    setState { copy(phase = Phase.SENT) }
                }
                .onFailure { e ->
                    Napier.e("Share feedback failed", e)
                    // Repository errors and the offline pre-check share this path, so both log a
                    // failure event and restore EDITING with the error shown.
                    fail(toErrorKind(e))
                }
        }
    }

    private fun fail(kind: ErrorKind) {
        analytics.logFeedbackShareFailed(currentState.entry.key, kind.analyticsKey)
        setState { copy(phase = Phase.EDITING, errorKind = kind) }
    }

    /**
     * Network errors map to OFFLINE, the same kind as the pre-check. Both screenshot errors
     * collapse into SCREENSHOT_REJECTED, and any unrecognised throwable becomes FAILED.
     */
    private fun toErrorKind(e: Throwable): ErrorKind =
        when (e) {
            is AppFeedbackError.RateLimited -> ErrorKind.RATE_LIMITED
            is AppFeedbackError.Network -> ErrorKind.OFFLINE
            is AppFeedbackError.NotSignedIn -> ErrorKind.NOT_SIGNED_IN
            is AppFeedbackError.ScreenshotTooLarge,
            is AppFeedbackError.ScreenshotInvalid,
            -> ErrorKind.SCREENSHOT_REJECTED
            else -> ErrorKind.FAILED
        }
}
