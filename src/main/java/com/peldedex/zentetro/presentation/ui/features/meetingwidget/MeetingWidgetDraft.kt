package com.peldedex.zentetro.presentation.ui.features.meetingwidget

import com.peldedex.zentetro.domain.model.calendar.CurrentCalendarEvent
import com.peldedex.zentetro.domain.model.calendar.attendeeChipLabel
import com.peldedex.zentetro.domain.repository.local.notes.NoteDraftRepository
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The widget's note draft record, with the current calendar meeting attached to it.
 *
 * begin/remove/save/discard are serialized through [lock].
 */
internal class MeetingWidgetDraft(
    private val drafts: NoteDraftRepository,
    private val currentEvent: suspend () -> CurrentCalendarEvent?,
) {
    private val lock = Mutex()
    private var fileName: String? = null

    /** Bumped by everything that ends the current record's life; a calendar
     * attach resolved under a stale value drops its result. */
    private var generation = 0
    private var meetingRemoved = false

    /** Opens a record and attaches the current meeting, if there is one.
     *
     * Failures are logged rather than thrown; only cancellation propagates.
     */
    suspend fun begin(file: String): AttachedMeeting? {
        val startedAt = lock.withLock {
            fileName = file
            meetingRemoved = false
            // Returns the new value, so the later steps can tell whether this record was replaced
            // or ended meanwhile.
            ++generation
        }
        safely("start") {
            lock.withLock {
                // Skip the write if the record was already ended or replaced.
                if (generation == startedAt) {
                    drafts.startDraft(fileName = file, title = null, titleSource = null, calendarEventId = null)
                }
            }
        }

        // Runs outside the lock so a slow calendar never blocks removeMeeting, markSaved or
        // discard. A lookup failure counts as no meeting, but cancellation still propagates.
        val event = try {
            currentEvent()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Napier.w("MeetingWidgetDraft: calendar lookup failed: ${e.message}")
            null
        } ?: return null

        // Re-checked under the lock after the unlocked calendar call. If a discard, save, remove
        // or newer begin ran in between, the file or generation differs or meetingRemoved is set,
        // and the attach is skipped.
        return lock.withLock {
            // The user may have discarded or removed the meeting while we were
            // asking the calendar. The attach stays silent then.
            if (fileName != file || generation != startedAt || meetingRemoved) return@withLock null

            // A blank subject becomes null, so source stays null and the attendee label is used
            // instead.
            val subject = event.subject?.trim()?.takeIf { it.isNotBlank() }
            val attached = safely("attach") {
                drafts.startDraft(
                    fileName = file,
                    title = subject,
                    titleSource = if (subject != null) "calendar" else null,
                    calendarEventId = event.id,
                )
            }
            if (attached) {
                // The chip label falls back to the first attendee label when the subject is
                // missing or blank. The label may be null if that yields nothing.
                AttachedMeeting(event.id, subject ?: attendeeChipLabel(event.attendees)?.first)
            } else {
                null
            }
        }
    }

    /** Detaches the meeting from the current record. */
    suspend fun removeMeeting(): Unit = lock.withLock {
        val file = fileName ?: return@withLock
        // Set before the write, so a pending attach stays suppressed even if this write fails.
        meetingRemoved = true
        safely("remove") {
            drafts.startDraft(fileName = file, title = null, titleSource = null, calendarEventId = null)
        }
    }

    /** Marks the record saved and ends its life. */
    suspend fun markSaved() = lock.withLock {
        val file = fileName ?: return@withLock
        safely("markSaved") { drafts.markSaved(file) }
        end()
    }

    suspend fun discard() = lock.withLock {
        val file = fileName ?: return@withLock
        safely("discard") { drafts.delete(file) }
        end()
    }

    /**
     * Callers must hold lock. Bumping generation here invalidates any begin still waiting on the
     * calendar.
     */
    private fun end() {
        fileName = null
        meetingRemoved = false
        ++generation
    }

    /** Runs [block], logging any failure; returns whether it succeeded. */
    private suspend fun safely(step: String, block: suspend () -> Unit): Boolean =
        try {
            block(); true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Napier.e("MeetingWidgetDraft: $step failed", e)
            false
        }
}
