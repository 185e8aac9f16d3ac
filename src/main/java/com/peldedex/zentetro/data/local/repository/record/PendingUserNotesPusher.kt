package com.peldedex.zentetro.data.local.repository.record

import com.peldedex.zentetro.domain.repository.local.notes.NoteDraftRepository

import io.github.aakira.napier.Napier

import java.util.concurrent.CancellationException

/**
 * Pushes pending note edits to the server once they've been saved locally.
 *
 * The local NoteDraftRepository row holds the edit until a push succeeds.
 */
class PendingUserNotesPusher(
    private val remote: UserNotesRemote,
    private val drafts: NoteDraftRepository,
    private val userId: suspend () -> String?,
    /** true when a recordings row with this id exists locally. A draft whose
     *  recording is gone is dropped instead of being pushed. */
    private val localRowExists: suspend (Int) -> Boolean = { true },
) {
    private enum class Attempt { PUSHED, NOT_ON_SERVER, FAILED }

    /** One update attempt, classifying the result. A recording the server
     *  doesn't know about is NOT a transient failure: retrying can never
     *  succeed. */
    private suspend fun attempt(recordingId: Int, notes: String?): Attempt {
        return try {
            // With no signed-in user the attempt counts as a transient failure, so the draft stays
            // and is retried later.
            val uid = userId() ?: return Attempt.FAILED
            if (remote.updateUserNotes(uid, recordingId, notes)) Attempt.PUSHED
            else Attempt.NOT_ON_SERVER
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being logged and counted as
            // a failed push.
            throw e
        } catch (e: Exception) {
            Napier.w("push user_notes($recordingId) failed: ${e.message}")
            Attempt.FAILED
        }
    }

    /** Push one recording's notes; true only when the server accepted them. */
    suspend fun push(recordingId: Int, notes: String?): Boolean =
        attempt(recordingId, notes) == Attempt.PUSHED

    /** Retry pending note drafts and return the number of transient failures.
     *
     *  Successful pushes delete the draft unless it was edited meanwhile.
     *  Drafts whose recording no longer exists locally are dropped. Blank
     *  notes are pushed as null. */
    suspend fun pushPendingDrafts(): Int {
        var failures = 0
        drafts.pendingSync().forEach { draft ->
            val id = draft.recordingId?.toInt() ?: return@forEach
            // Rows returned in any other state are left untouched.
            if (draft.state != "pending_sync") {
                return@forEach
            }
            // The draft is dropped without a push, and this is not counted as a failure.
            if (!localRowExists(id)) {
                drafts.delete(draft.fileName)
                return@forEach
            }
            // Blank or whitespace-only text is sent as null.
            val notes = draft.notes.takeIf { it.isNotBlank() }
            when (attempt(id, notes)) {
                Attempt.PUSHED -> {
                    val current = drafts.draftFor(draft.fileName)
                    // Delete only if the draft still holds the text just pushed. A newer edit made
                    // during the network call keeps its row for the next run.
                    if (current == null || current.notes == draft.notes) {
                        drafts.delete(draft.fileName)
                    }
                }
                Attempt.NOT_ON_SERVER -> {
                    // Server doesn't know the recording: keep the draft,
                    // don't count it as a failure.
                }
                // Only these count, so a return of 0 can still leave drafts unknown to the server.
                Attempt.FAILED -> failures++
            }
        }
        return failures
    }
}
