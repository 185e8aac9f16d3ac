/*
 * Runs the rating flow for one recording's notes. It loads saved ratings, applies a new rating at
 * once and rolls it back if the save fails, and opens a reasons sheet after a NOT_GOOD rating so
 * the chosen reasons and comment can be sent. All visible state lives in a shared FeedbackSlice
 * that is read through readSlice and changed through updateSlice. The isRatingSaving flag in that
 * slice lets only one of rate and sendReasons write at a time. Results reach the user and
 * analytics only through the message and log callbacks.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackError
import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackInput
import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackReason
import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackTarget
import com.peldedex.zentetro.domain.model.feedback.NoteRating
import com.peldedex.zentetro.domain.repository.feedback.NoteFeedbackRepository
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.note_rate_failed
import zentetro.composeapp.generated.resources.note_rate_not_synced
import zentetro.composeapp.generated.resources.note_rate_thanks
import org.jetbrains.compose.resources.StringResource
import java.util.concurrent.CancellationException

internal class NoteFeedbackController(
    private val repository: NoteFeedbackRepository,
    private val readSlice: () -> FeedbackSlice,
    private val updateSlice: ((FeedbackSlice) -> FeedbackSlice) -> Unit,
    private val message: (StringResource) -> Unit,
    private val log: (String) -> Unit,
    private val onRated: suspend () -> Unit = {},
) {
    /** Recording whose feedback was already loaded, so a repeated load for it is skipped. */
    private var loadedFor: Int? = null

    suspend fun loadOnce(recordingId: Int) {
        if (loadedFor == recordingId) return
        // The id is marked before the read, so a failed load is not retried for the same
        // recording. Loading a different id replaces the mark.
        loadedFor = recordingId
        repository.getForRecording(recordingId)
            .onSuccess { rows ->
                updateSlice { s ->
                    // Only fill gaps: a rating the user already set this session must
                    // not be clobbered by a slower read-back that resolved later.
                    val loaded = rows.associate { it.target to it.rating }
                    // Map plus lets the right-hand side win. For example, loaded {A→GOOD} +
                    // session {A→NOT_GOOD, B→GOOD} gives {A→NOT_GOOD, B→GOOD}.
                    s.copy(feedback = loaded + s.feedback)
                }
            }
            .onFailure { if (it is CancellationException) throw it }
    }

    suspend fun rate(recordingId: Int, target: NoteFeedbackTarget, rating: NoteRating) {
        val before = readSlice()
        // isRatingSaving marks a write in flight: a rate tap arriving mid-flight is
        // dropped so two writes can never race and let the loser stomp the winner.
        if (before.isRatingSaving) return
        // Captured before the change below so a failed save can restore exactly this value,
        // including "no rating".
        val previous = before.feedback[target]

        log("note_rate_${target.wire}_${rating.analyticsSuffix()}")
        // The slice is updated before the repository answers, so the choice shows at once and the
        // lock is taken in the same update.
        updateSlice { it.copy(feedback = it.feedback + (target to rating), isRatingSaving = true) }

        repository.upsert(
            NoteFeedbackInput(localRecordingId = recordingId, target = target, rating = rating),
        )
            .onSuccess {
                updateSlice {
                    it.copy(
                        isRatingSaving = false,
                        reasonsSheet = if (rating == NoteRating.NOT_GOOD) {
                            ReasonsSheetState(target)
                        } else {
                            it.reasonsSheet
                        },
                    )
                }
                if (rating == NoteRating.GOOD) message(Res.string.note_rate_thanks)
                // A failing onRated hook is swallowed, so an already saved rating is not reported
                // as a failed save.
                runCatching { onRated() }.onFailure { if (it is CancellationException) throw it }
            }
            .onFailure { e ->
                // Roll back to whatever was there before this tap (another target's choice stays).
                updateSlice { s ->
                    val reverted = if (previous == null) s.feedback - target else s.feedback + (target to previous)
                    s.copy(feedback = reverted, isRatingSaving = false)
                }
                reportFailure(e)
            }
    }

    fun toggleReason(reason: NoteFeedbackReason) = updateSlice { s ->
        val sheet = s.reasonsSheet ?: return@updateSlice s
        // Tapping a selected reason removes it, and tapping an unselected one adds it.
        val next = if (reason in sheet.selected) sheet.selected - reason else sheet.selected + reason
        s.copy(reasonsSheet = sheet.copy(selected = next))
    }

    fun setComment(text: String) = updateSlice { s ->
        val sheet = s.reasonsSheet ?: return@updateSlice s
        // Text past MAX_COMMENT characters is cut off silently.
        s.copy(reasonsSheet = sheet.copy(comment = text.take(MAX_COMMENT)))
    }

    suspend fun sendReasons(recordingId: Int) {
        val before = readSlice()
        val sheet = before.reasonsSheet ?: return
        // The sheet check comes first, so without a sheet nothing happens even when no save is in
        // flight.
        if (before.isRatingSaving) return
        updateSlice { it.copy(isRatingSaving = true) }

        // Preserve the enum's declaration order.
        val reasons = NoteFeedbackReason.entries.filter { it in sheet.selected }
        // A blank or whitespace-only comment is sent as null rather than an empty string.
        val comment = sheet.comment.trim().ifEmpty { null }

        repository.upsert(
            NoteFeedbackInput(
                localRecordingId = recordingId,
                target = sheet.target,
                rating = NoteRating.NOT_GOOD,
                reasons = reasons,
                comment = comment,
            ),
        )
            .onSuccess {
                // The sheet closes only on success. On failure it stays open with its selections,
                // so the user can send again.
                updateSlice { it.copy(reasonsSheet = null, isRatingSaving = false) }
                log("note_rate_reasons_send")
                reasons.forEach { log("note_rate_reason_${it.wire}") }
                message(Res.string.note_rate_thanks)
            }
            .onFailure { e -> updateSlice { it.copy(isRatingSaving = false) }; reportFailure(e) }
    }

    fun skipReasons() {
        if (readSlice().reasonsSheet == null) return
        updateSlice { it.copy(reasonsSheet = null) }
        log("note_rate_reasons_skip")
    }

    /** Reports a failed save: a log event and a message. */
    private fun reportFailure(e: Throwable) {
        // Cancellation is rethrown so the calling coroutine stops instead of showing an error
        // message.
        if (e is CancellationException) throw e
        log("note_rate_save_failed")
        message(
            if (e is NoteFeedbackError.NotSynced) Res.string.note_rate_not_synced
            else Res.string.note_rate_failed,
        )
    }

    private fun NoteRating.analyticsSuffix() = if (this == NoteRating.GOOD) "good" else "not_good"

    private companion object {
        // Clamp the comment as the user types instead of erroring at send.
        const val MAX_COMMENT = 2000
    }
}
