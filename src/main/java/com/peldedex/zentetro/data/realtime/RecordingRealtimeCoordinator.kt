/*
 * Keeps one realtime recording-status subscription alive while at least one owner holds it, and
 * republishes each status change on a single events flow. acquire and release edit the owner set
 * and call reconcile, which does all subscribe, unsubscribe and user-switch work in a launched
 * coroutine under one mutex, so overlapping calls are applied one at a time. A successful
 * subscribe starts a catch-up refresh plus the poll, channel-health and session-refresh watchers;
 * losing the last owner stops them and drops the channel. Failed forced or retried subscribes wait
 * through RESUBSCRIBE_BACKOFF_MILLIS before reconcile runs again.
 */
package com.peldedex.zentetro.data.realtime

import com.peldedex.zentetro.domain.model.realtime.RecordingStatusEvent
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import io.github.aakira.napier.Napier
import kotlin.random.Random
import kotlin.time.Clock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Every coroutine here is launched in scope, so cancelling scope ends polling, watchers and
 * pending retries; pollIntervalMillis is the base poll interval before the slow-down.
 */
class RecordingRealtimeCoordinator(
    private val recordRepository: RecordRepository,
    private val scope: CoroutineScope,
    internal val pollIntervalMillis: Long = 15_000L,
    // Random +/- jitter added to each poll interval; 0 disables it.
    private val pollJitterMillis: Long = 2_000L,
    private val random: Random = Random.Default,
    // Clock used for poll timing and the catch-up debounce.
    internal val nowMillis: () -> Long = { Clock.System.now().toEpochMilliseconds() },
) {
    // No replay; up to 64 events are buffered, dropping the oldest when full.
    private val _events = MutableSharedFlow<RecordingStatusEvent>(
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    // Events come from the live subscription, catch-ups and polls; with no replay, a collector
    // sees only events emitted after it starts, and events emitted while nothing collects are not
    // kept.
    val events: SharedFlow<RecordingStatusEvent> = _events.asSharedFlow()

    private val _owners = MutableStateFlow<Set<String>>(emptySet())
    // A non-empty set means the coordinator should be subscribed; reconcile reads this value to
    // decide.
    val owners: StateFlow<Set<String>> = _owners.asStateFlow()

    // Serializes reconcile runs and guards the backoff counter.
    private val mutex = Mutex()
    // The fields below are written only inside reconcile while mutex is held, or, for
    // resubscribeAttempt, inside nextBackoff and resetBackoff under the same mutex;
    // subscribedUserId is non-null while a subscription for that user is held.
    private var subscribedUserId: String? = null
    private var pollJob: Job? = null
    private var healthJob: Job? = null
    private var sessionJob: Job? = null
    private var retryJob: Job? = null
    private var resubscribeAttempt = 0
    // Start time of the last catch-up, used for the debounce in reconcile; null until the first
    // one.
    private var lastCatchUpAt: Long? = null

    // Owners are tracked by key; acquiring an owner that is already held changes nothing.
    fun acquire(owner: String) {
        var changed = false
        _owners.update {
            if (owner in it) {
                it
            } else {
                changed = true
                it + owner
            }
        }
        Napier.d(
            "RecordingRealtimeCoordinator: acquire($owner) " +
                "changed=$changed owners=${_owners.value}",
        )
        // reconcile runs even when nothing changed, but ownerAdded is true only for a new key, so
        // re-acquiring a held key cannot trigger a catch-up.
        reconcile(ownerAdded = changed)
    }

    fun release(owner: String) {
        var changed = false
        _owners.update {
            if (owner in it) {
                changed = true
                it - owner
            } else {
                it
            }
        }
        Napier.d(
            "RecordingRealtimeCoordinator: release($owner) changed=$changed owners=${_owners.value}",
        )
        // Releasing a key that is not held does nothing; removing the last key makes reconcile
        // stop the watchers and unsubscribe.
        if (changed) reconcile()
    }

    // Catch-up: refreshes every in-flight recording from the remote side and
    // re-emits the resulting events. Launched untracked, so stopAll() does not
    // cancel it.
    private fun launchCatchUp() {
        // Stamped before launching, so the debounce counts from the start of a catch-up even if it
        // later fails.
        lastCatchUpAt = nowMillis()
        scope.launch {
            try {
                for (event in recordRepository.refreshInFlightRecordings()) {
                    _events.tryEmit(event)
                }
            } catch (cancellation: CancellationException) {
                // Rethrown so cancelling scope still ends the coroutine; any other failure is only
                // logged.
                throw cancellation
            } catch (error: Exception) {
                Napier.w("RecordingRealtimeCoordinator: catch-up failed: ${error.message}")
            }
        }
    }

    // Cancels the tracked jobs and clears their references so the next startWatchers launches
    // fresh ones; the subscription and subscribedUserId are left untouched.
    private fun stopAll() {
        pollJob?.cancel()
        pollJob = null
        healthJob?.cancel()
        healthJob = null
        sessionJob?.cancel()
        sessionJob = null
        retryJob?.cancel()
        retryJob = null
    }

    private fun jitter(): Long {
        if (pollJitterMillis <= 0L) return 0L
        // The upper bound is exclusive, so the range is -pollJitterMillis to +pollJitterMillis
        // inclusive; with 2000, a 15000 ms interval becomes 13000 to 17000 ms.
        return random.nextLong(-pollJitterMillis, pollJitterMillis + 1)
    }

    // Polls the recent in-flight recordings while the coordinator is active.
    private fun startPoll() {
        // A running poll is kept as is, so repeated startWatchers calls do not reset its per-row
        // timing maps.
        if (pollJob?.isActive == true) return
        pollJob = scope.launch {
            // Keyed by row id and held outside the collector, so they survive each new id list
            // that collectLatest delivers; they reset only when a new poll job starts.
            val firstPolledAt = mutableMapOf<Int, Long>()
            val due = mutableMapOf<Int, Long>()

            // A row first polled more than MAX_POLL_MILLIS ago is given up.
            fun expired(id: Int, now: Long): Boolean =
                now - (firstPolledAt[id] ?: now) > MAX_POLL_MILLIS

            // Poll interval for a row, slowed down once it has been polled for
            // longer than SLOW_POLL_AFTER_MILLIS.
            fun intervalFor(id: Int, now: Long): Long {
                // The first call for a row records now as its start; a row first seen at 0 uses
                // 15000 ms plus jitter until more than 300000 ms have passed, then 45000 ms. A row
                // with no recorded start is never expired.
                val first = firstPolledAt.getOrPut(id) { now }
                val base = if (now - first > SLOW_POLL_AFTER_MILLIS) {
                    SLOW_POLL_INTERVAL_MILLIS
                } else {
                    pollIntervalMillis
                }
                // Negative jitter can cancel out a small base, so the result is kept at 1 ms or
                // more.
                return (base + jitter()).coerceAtLeast(1L)
            }

            try {
                // collectLatest cancels handling of the previous id list when a new one arrives.
                recordRepository.observeRecentInFlightRecordingIds().collectLatest(
                    RecordingRealtimeCoordinatorStartPollClosure1x1(this@RecordingRealtimeCoordinator, firstPolledAt, due),
                )
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (error: Exception) {
                Napier.w("RecordingRealtimeCoordinator: in-flight poll stopped: ${error.message}")
            }
        }
    }

    internal suspend fun pollRow(id: Int) {
        try {
            // A failed or empty remote fetch ends this poll quietly with nothing emitted.
            val remote = recordRepository.fetchRemoteRecordingStatus(id).getOrNull()
                ?: return
            // Only a remote status that differs from the local copy triggers a refresh and an
            // event.
            if (recordRepository.getLocalRecordingStatus(id) == remote) return
            // The refresh completes even if the poll is cancelled meanwhile.
            withContext(NonCancellable) {
                // An event is emitted only when the refresh returns a value.
                recordRepository.refreshRecordingFromRemote(id).getOrNull()
                    ?.let { _events.tryEmit(it) }
            }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            Napier.w(
                "RecordingRealtimeCoordinator: poll of $id failed: ${error.message}",
            )
        }
    }

    private fun startWatchers() {
        startPoll()
        // Unlike the poll and session jobs, the health watcher is replaced on every call, so each
        // new subscription gets a fresh one.
        healthJob?.cancel()
        healthJob = scope.launch {
            try {
                recordRepository.observeRecordingChannelHealth().collectLatest(
                    RecordingRealtimeCoordinatorStartWatchersClosure1x1(this@RecordingRealtimeCoordinator),
                )
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (error: Exception) {
                Napier.w("RecordingRealtimeCoordinator: channel health watch stopped: ${error.message}")
            }
        }
        // The session watcher uses collect, so each refresh is handled in turn rather than
        // superseded.
        if (sessionJob?.isActive != true) {
            sessionJob = scope.launch {
                try {
                    recordRepository.observeSessionRefreshes().collect(
                        RecordingRealtimeCoordinatorStartWatchersClosure2x1(this@RecordingRealtimeCoordinator),
                    )
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (error: Exception) {
                    Napier.w("RecordingRealtimeCoordinator: session refresh watch stopped: ${error.message}")
                }
            }
        }
    }

    // Retries reconcile after the next backoff delay. Runs in its own coroutine
    // because nextBackoff() takes the same mutex that reconcile holds.
    private fun scheduleRetry() {
        // At most one retry is pending; a newer schedule replaces it, and a successful subscribe
        // cancels it.
        retryJob?.cancel()
        retryJob = scope.launch {
            delay(nextBackoff())
            reconcile(retry = true)
        }
    }

    // Returns the delay for the current attempt, clamped to the last configured
    // value, and advances the attempt counter under the mutex.
    private suspend fun nextBackoff(): Long = mutex.withLock {
        // Attempts 0 to 4 wait 2, 5, 15, 30 and 60 seconds; any later attempt stays at 60 seconds
        // until resetBackoff sets the counter back to 0.
        val delayMillis = RESUBSCRIBE_BACKOFF_MILLIS[
            resubscribeAttempt.coerceAtMost(RESUBSCRIBE_BACKOFF_MILLIS.lastIndex),
        ]
        resubscribeAttempt += 1
        delayMillis
    }

    internal suspend fun resetBackoff() {
        mutex.withLock {
            resubscribeAttempt = 0
        }
    }

    // Suspends the caller for the next backoff, which also advances the counter, then queues a
    // forced reconcile that drops and rebuilds the channel.
    internal suspend fun forceAfterBackoff() {
        delay(nextBackoff())
        reconcile(force = true)
    }

    internal fun reconcile(
        force: Boolean = false,
        retry: Boolean = false,
        ownerAdded: Boolean = false,
    ) {
        // Returns at once; the work runs later in scope, and the mutex makes each run finish
        // before the next starts.
        scope.launch {
            mutex.withLock {
                val hasOwners = _owners.value.isNotEmpty()
                if (!hasOwners) {
                    // With no owners every job stops here; the unsubscribe happens in a branch
                    // further down.
                    stopAll()
                }
                // Only forced or retry runs schedule a backoff retry when subscribing fails; a
                // plain acquire that fails to subscribe waits for the next reconcile.
                var changed = force || retry

                // Forced re-subscribe: drop the current channel so a fresh one is
                // created below, unless no user is signed in.
                if (force && hasOwners && subscribedUserId != null) {
                    val signedInUserId = try {
                        recordRepository.currentUserId()
                    } catch (cancellation: CancellationException) {
                        throw cancellation
                    } catch (error: Exception) {
                        null
                    }
                    // A null or failing currentUserId keeps the existing channel rather than
                    // tearing it down with nobody to resubscribe for.
                    if (signedInUserId == null) {
                        Napier.w("RecordingRealtimeCoordinator: forced re-subscribe skipped, no current user")
                    } else {
                        healthJob?.cancel()
                        healthJob = null
                        try {
                            recordRepository.unsubscribeFromRecordingStatus(subscribedUserId)
                        } catch (cancellation: CancellationException) {
                            throw cancellation
                        } catch (error: Exception) {
                            Napier.e("RecordingRealtimeCoordinator: failed to unsubscribe before re-subscribe", error)
                        }
                        // Cleared so the subscribe branch below runs in this same pass.
                        subscribedUserId = null
                    }
                }

                val heldUserId = subscribedUserId
                if (hasOwners && heldUserId != null) {
                    val currentUserId = try {
                        recordRepository.currentUserId()
                    } catch (cancellation: CancellationException) {
                        throw cancellation
                    } catch (error: Exception) {
                        null
                    }
                    // An unknown current user is not treated as a change, so a failing lookup
                    // keeps the held channel.
                    if (currentUserId != null && currentUserId != heldUserId) {
                        // The signed-in user changed: drop the previous user's
                        // channel and resubscribe below.
                        stopAll()
                        try {
                            recordRepository.unsubscribeFromRecordingStatus(heldUserId)
                            Napier.d("RecordingRealtimeCoordinator: user changed, dropped channel of previous user")
                        } catch (cancellation: CancellationException) {
                            throw cancellation
                        } catch (error: Exception) {
                            Napier.e("RecordingRealtimeCoordinator: failed to unsubscribe previous user", error)
                        } finally {
                            // Cleared even if unsubscribe throws, so the subscribe branch below
                            // still runs.
                            subscribedUserId = null
                        }
                    }
                }

                if (hasOwners && subscribedUserId == null) {
                    var subscribed = false
                    try {
                        // Clear any leftover channel before subscribing.
                        recordRepository.unsubscribeFromRecordingStatus(null)
                        subscribedUserId = recordRepository.subscribeToRecordingStatus { event ->
                            Napier.i("RecordingRealtimeCoordinator: status update $event")
                            _events.tryEmit(event)
                        }
                        // A null user id from subscribe counts as failure.
                        subscribed = subscribedUserId != null
                    } catch (cancellation: CancellationException) {
                        throw cancellation
                    } catch (error: Exception) {
                        Napier.e("RecordingRealtimeCoordinator: failed to subscribe", error)
                    }
                    if (subscribed) {
                        retryJob?.cancel()
                        retryJob = null
                        // Catch up on updates that happened before the
                        // subscription was active.
                        launchCatchUp()
                        // Watchers start only after a successful subscribe, which also restarts
                        // them after stopAll cancelled them on a user switch.
                        startWatchers()
                    } else if (changed && hasOwners) {
                        scheduleRetry()
                    }
                } else if (!hasOwners && subscribedUserId != null) {
                    try {
                        recordRepository.unsubscribeFromRecordingStatus(subscribedUserId)
                        Napier.d("RecordingRealtimeCoordinator: unsubscribed")
                    } catch (cancellation: CancellationException) {
                        throw cancellation
                    } catch (error: Exception) {
                        Napier.e("RecordingRealtimeCoordinator: failed to unsubscribe", error)
                    } finally {
                        // Cleared even on failure, so a later acquire subscribes afresh instead of
                        // trusting a dropped channel.
                        subscribedUserId = null
                    }
                } else if (ownerAdded && hasOwners && subscribedUserId != null) {
                    // An owner joined a live subscription: catch up on events it
                    // may have missed, debounced.
                    val lastCatchUp = lastCatchUpAt
                    // Last catch-up at 10000 ms and an owner joins at 11500 ms: 1500 is under
                    // 2000, so no catch-up; at 12000 ms one is launched.
                    if (lastCatchUp == null || nowMillis() - lastCatchUp >= FOREGROUND_CATCH_UP_DEBOUNCE_MILLIS) {
                        launchCatchUp()
                    }
                }
            }
        }
    }

    internal companion object {
        /**
         * Five minutes of polling before a row slows to SLOW_POLL_INTERVAL_MILLIS; MAX_POLL_MILLIS
         * below is one hour.
         */
        const val SLOW_POLL_AFTER_MILLIS = 5L * 60_000L
        const val SLOW_POLL_INTERVAL_MILLIS = 45_000L
        const val JOINING_TIMEOUT_MILLIS = 15_000L
        const val RECONNECTING_TIMEOUT_MILLIS = 60_000L
        const val JOINED_STABLE_MILLIS = 60_000L
        const val MAX_POLL_MILLIS = 60L * 60_000L
        const val FOREGROUND_CATCH_UP_DEBOUNCE_MILLIS = 2_000L
        /**
         * Indexed by resubscribeAttempt in nextBackoff; the last entry repeats once attempts run
         * past the end.
         */
        val RESUBSCRIBE_BACKOFF_MILLIS = longArrayOf(2_000L, 5_000L, 15_000L, 30_000L, 60_000L)
    }
}
