/*
 * Runs a per-id poll scheduler: each call drops ids missing from the given list, schedules new
 * ones, then loops forever, sleeping until the earliest due time, polling every due id and
 * rescheduling it. Both maps come from the caller and are changed in place, so first-poll times
 * and due times carry over between calls. An id whose polling age reaches MAX_POLL_MILLIS is
 * dropped, and with nothing scheduled the call suspends until cancelled.
 */
package com.peldedex.zentetro.data.realtime

import io.github.aakira.napier.Napier
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay

/** Polls each given id on its own schedule until it has been polled for too long. */
internal class RecordingRealtimeCoordinatorStartPollClosure1x1(
    private val coordinator: RecordingRealtimeCoordinator,
    private val firstPolledAt: MutableMap<Int, Long>,
    private val due: MutableMap<Int, Long>,
) : suspend (List<Int>) -> Unit {

    override suspend fun invoke(ids: List<Int>) {
        val entryNow = coordinator.nowMillis()
        // Forgetting removed ids means one that returns later starts with a fresh age.
        for (id in firstPolledAt.keys.toSet() - ids) firstPolledAt.remove(id)
        for (id in due.keys.toSet() - ids) due.remove(id)
        for (id in ids) {
            if (id in due) continue  // already scheduled
            firstPolledAt.getOrPut(id) { entryNow }
            if (!expired(entryNow, id)) {
                due[id] = entryNow + intervalFor(entryNow, id)
            }
        }
        while (true) {
            if (due.isEmpty()) awaitCancellation()
            // Clamped at zero so already overdue ids are polled without waiting.
            val waitMs = (due.values.min() - coordinator.nowMillis()).coerceAtLeast(0L)
            delay(waitMs)
            val now = coordinator.nowMillis()
            // Iterates a snapshot because due is written inside the loop.
            for ((id, dueAt) in due.toList()) {
                if (dueAt > now) continue
                if (expired(now, id)) {
                    due.remove(id)
                    Napier.w("RecordingRealtimeCoordinator: stopped polling $id after 60 min")
                    continue
                }
                coordinator.pollRow(id)
                due[id] = now + intervalFor(now, id)
            }
        }
    }

    private fun expired(now: Long, id: Int): Boolean =
        now - (firstPolledAt[id] ?: now) >= RecordingRealtimeCoordinator.MAX_POLL_MILLIS

    private fun intervalFor(now: Long, id: Int): Long =
        if (now - (firstPolledAt[id] ?: now) >= RecordingRealtimeCoordinator.SLOW_POLL_AFTER_MILLIS) {
            RecordingRealtimeCoordinator.SLOW_POLL_INTERVAL_MILLIS
        } else {
            coordinator.pollIntervalMillis
        }
}
