/*
 * Runs the live-update lifecycle for one opened note. start records the state seen at open, takes
 * a ticket under the owner key and starts collecting events, plus polling when the note is not yet
 * completed. onRecordingState, polling and onCompletedSignal then move shared flags toward
 * COMPLETED or ERROR. First completion starts a summary-wait timer and a late-sync loop, and a
 * missing summary at the deadline calls onSummaryWaitExpired. Calls before start or after stop are
 * ignored, and stop cancels every job and releases the ticket.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.TranscriptStatus
import com.peldedex.zentetro.domain.model.realtime.RecordingStatusEvent
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Keeps realtime events and status polling running for one opened note and triggers
 * insight syncs once the note reaches COMPLETED.
 *
 * All collaborators are injected as functions.
 */
class NoteLiveSync(
    internal val recordingId: Int,
    private val scope: CoroutineScope,
    private val liveUpdatesEnabled: Boolean,
    private val acquire: (String) -> Unit,
    private val release: (String) -> Unit,
    private val events: Flow<RecordingStatusEvent>,
    private val syncInsights: suspend () -> Unit,
    private val refreshStatus: suspend () -> String?,
    private val awaitInitialSync: suspend () -> Unit,
    private val hasSummaryNow: suspend () -> Boolean,
    private val onSummaryWaitExpired: () -> Unit,
    private val completedResyncDelayMs: Long = COMPLETED_RESYNC_DELAY_MS,
    private val pollIntervalMs: Long = POLL_INTERVAL_MS,
    private val pollCapMs: Long = POLL_CAP_MS,
    private val summaryWaitMs: Long = SUMMARY_WAIT_MS,
    private val lateSyncIntervalMs: Long = LATE_SYNC_INTERVAL_MS,
) {
    companion object {
        const val COMPLETED_RESYNC_DELAY_MS = 30_000L
        const val POLL_INTERVAL_MS = 15_000L
        /**
         * 15 * 60_000 = 900,000 ms, so with the 15,000 ms interval the poll loop runs at most 60
         * times.
         */
        const val POLL_CAP_MS = 15 * 60_000L
        const val SUMMARY_WAIT_MS = 2 * 60_000L
        const val LATE_SYNC_INTERVAL_MS = 20_000L
    }

    /**
     * Passed to both acquire and release so the two calls pair up for this recording.
     */
    private val owner: String = "note:$recordingId"
    /**
     * Collects every launched insight sync so stop can cancel them; it is cleared only by stop.
     */
    private val syncJobs = mutableListOf<Job>()

    private var started = false
    /**
     * acquired and released together make releaseTicket act at most once per acquisition.
     */
    private var acquired = false
    private var released = false
    private var stopped = false
    private var delayedResyncScheduled = false

    /**
     * Ensures the summary-wait and late-sync timers are created at most once.
     */
    private var completedHandled = false
    private var expired = false
    private var errored = false
    private var openedCompleted = false
    internal var latestStatus: String? = null
    private var latestHasSummary = false
    private var staleSummary = false
    private var staleCompletedHandled = false

    private var eventsJob: Job? = null
    private var pollJob: Job? = null
    private var expiryJob: Job? = null
    private var lateSyncJob: Job? = null
    private var syncInFlight = false

    /** Call once with the note state observed at open. */
    fun start(status: String?, hasSummary: Boolean, summaryIsStale: Boolean = false) {
        // Repeat calls, or a call after stop, do nothing.
        if (started || stopped) return
        started = true
        staleSummary = summaryIsStale
        latestStatus = status
        latestHasSummary = hasSummary
        openedCompleted = isCompleted(status)

        // A note opened as COMPLETED without a summary waits for the initial sync, then expires if
        // no summary appears; a failure during the wait also expires.
        if (openedCompleted && !hasSummary) {
            scope.launch {
                try {
                    awaitInitialSync()
                    if (!hasSummaryNow()) expire()
                } catch (c: CancellationException) {
                    throw c
                } catch (e: Exception) {
                    Napier.w("NoteLiveSync: initial sync wait failed: ${e.message}")
                    expire()
                }
            }
        }

        if (!liveUpdatesEnabled) return
        // A note opened as COMPLETED with a summary needs no live updates.
        if (openedCompleted && hasSummary) return
        // errored is recorded without acquiring, so resumeIfRetried can take the ticket later if a
        // retry status arrives.
        if (isError(status)) {
            errored = true
            return
        }

        acquired = true
        acquire(owner)
        startEvents()
        // Poll only while the note has not completed yet.
        if (!isCompleted(status)) startPolling()
    }

    private fun startEvents() {
        // Cancels any earlier collector so a restart from resumeIfRetried does not leave two
        // collectors running.
        eventsJob?.cancel()
        eventsJob = scope.launch {
            events.collect(NoteLiveSyncStartEventsClosure1x1(this@NoteLiveSync))
        }
    }

    // After an ERROR, a new non-terminal status re-acquires the ticket and restarts events and polling.
    internal fun resumeIfRetried(status: String?) {
        // Acts only after an ERROR, and only for a non-null status that is neither COMPLETED nor
        // ERROR.
        if (!errored || stopped || !liveUpdatesEnabled) return
        if (status == null || isCompleted(status) || isError(status)) return
        errored = false
        acquired = true
        // Clearing released lets the next releaseTicket call pair with this new acquire.
        released = false
        acquire(owner)
        startEvents()
        // Cancels the old poll loop so only one poll job runs after a restart.
        pollJob?.cancel()
        startPolling()
    }

    /** Feeds an externally observed recording state into the live machine. */
    fun onRecordingState(status: String?, hasSummary: Boolean) {
        if (!started || stopped) return
        latestStatus = status
        latestHasSummary = hasSummary
        // Start the summary wait and late-sync timers when completion is first seen.
        if (isCompleted(status) && !openedCompleted) {
            // Does nothing when completion was already handled or the note opened as COMPLETED.
            markCompletedObserved()
        }
        // With a stale summary, the first observed completion triggers a full completion signal.
        if (staleSummary && isCompleted(status) && !openedCompleted && !staleCompletedHandled) {
            staleCompletedHandled = true
            onCompletedSignal()
        }
        if (isError(status)) {
            // resumeIfRetried returns at once unless the note is errored, so ordinary statuses
            // pass through it with no effect.
            stopLive()
        } else {
            resumeIfRetried(status)
        }
        if (isCompleted(status) && hasSummary) {
            // Completed with a summary: cancel the remaining timers and release the ticket.
            pollJob?.cancel()
            expiryJob?.cancel()
            lateSyncJob?.cancel()
            releaseTicket()
        }
    }

    fun stop() {
        // Set first so any later start, onRecordingState or resumeIfRetried call returns
        // immediately.
        stopped = true
        eventsJob?.cancel()
        pollJob?.cancel()
        expiryJob?.cancel()
        lateSyncJob?.cancel()
        syncJobs.forEach { it.cancel() }
        syncJobs.clear()
        releaseTicket()
    }

    // Marks the note completed, syncs insights now and once more after a delay.
    internal fun onCompletedSignal() {
        // Sets the cached status to COMPLETED so the poll loop's terminal check stops any further
        // polling.
        latestStatus = TranscriptStatus.COMPLETED.status
        pollJob?.cancel()
        markCompletedObserved()
        // Each call launches an immediate sync, but the delayed resync is scheduled only once per
        // instance; with defaults it runs 30,000 ms after the first signal.
        syncJobs.add(scope.launch { safeSync() })
        if (!delayedResyncScheduled) {
            delayedResyncScheduled = true
            syncJobs.add(scope.launch {
                delay(completedResyncDelayMs)
                safeSync()
            })
        }
    }

    private fun markCompletedObserved() {
        if (completedHandled || openedCompleted) return
        completedHandled = true
        expiryJob = scope.launch {
            delay(summaryWaitMs)
            // The cached flag is checked before querying; if the query fails, hasSummaryNowSafe
            // returns false and the note expires.
            if (latestHasSummary) return@launch
            if (!hasSummaryNowSafe()) expire()
        }
        lateSyncJob = scope.launch {
            var elapsed = 0L
            // With defaults (20,000 ms steps, 120,000 ms wait) syncs run at 20, 40, 60, 80 and 100
            // seconds; at 100,000 the test 120,000 < 120,000 fails, so the loop ends before the
            // expiry timer fires.
            while (elapsed + lateSyncIntervalMs < summaryWaitMs) {
                delay(lateSyncIntervalMs)
                elapsed += lateSyncIntervalMs
                if (latestHasSummary || expired) return@launch
                // Skips a tick while another sync is still running rather than stacking runs.
                if (!syncInFlight) safeSync()
            }
        }
    }

    private fun startPolling() {
        pollJob = scope.launch {
            var elapsed = 0L
            // elapsed counts only the delays, not time spent inside refreshStatus.
            while (elapsed < pollCapMs) {
                delay(pollIntervalMs)
                elapsed += pollIntervalMs
                // Stop once the known status is terminal.
                if (isCompleted(latestStatus) || isError(latestStatus)) return@launch
                // A failed refresh yields null, which is neither COMPLETED nor ERROR, so polling
                // continues.
                val status = try {
                    refreshStatus()
                } catch (c: CancellationException) {
                    throw c
                } catch (e: Exception) {
                    Napier.w("NoteLiveSync: poll refresh failed: ${e.message}")
                    null
                }
                if (isCompleted(status)) {
                    onCompletedSignal()
                    return@launch
                }
                if (isError(status)) {
                    latestStatus = status
                    stopLive()
                    return@launch
                }
            }
        }
    }

    /** ERROR end-state: stop polling and drop the loading ticket. */
    internal fun stopLive() {
        // The event collector is left running; errored lets a later retry status restart polling
        // through resumeIfRetried.
        errored = true
        pollJob?.cancel()
        releaseTicket()
    }

    private fun expire() {
        // Guarded so the expiry callback fires once, even when the initial-sync path and the timer
        // both reach it.
        if (expired) return
        expired = true
        onSummaryWaitExpired()
        releaseTicket()
    }

    private fun releaseTicket() {
        // No-op when no ticket was taken, for example when live updates are off or the note opened
        // in ERROR.
        if (!acquired || released) return
        released = true
        release(owner)
    }

    /** Runs an insight sync and logs failures; syncInFlight lets the late-sync loop skip overlapping runs. */
    private suspend fun safeSync() {
        // Cleared in finally so a failed or cancelled sync never leaves the flag stuck on.
        syncInFlight = true
        try {
            syncInsights()
        } catch (c: CancellationException) {
            throw c
        } catch (e: Exception) {
            Napier.w("NoteLiveSync: insight sync failed: ${e.message}")
        } finally {
            syncInFlight = false
        }
    }

    /**
     * Any exception other than cancellation counts as no summary.
     */
    private suspend fun hasSummaryNowSafe(): Boolean = try {
        hasSummaryNow()
    } catch (c: CancellationException) {
        throw c
    } catch (e: Exception) {
        false
    }

    /**
     * Case-insensitive match, so "completed" and "COMPLETED" both count; null is never completed.
     */
    internal fun isCompleted(status: String?): Boolean =
        status != null && status.equals(TranscriptStatus.COMPLETED.status, ignoreCase = true)

    internal fun isError(status: String?): Boolean =
        status != null && status.equals(TranscriptStatus.ERROR.status, ignoreCase = true)

}
