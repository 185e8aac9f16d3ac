package com.peldedex.zentetro.domain.account

import io.github.aakira.napier.Napier
import io.github.jan.supabase.auth.status.SessionStatus
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Reacts to each [SessionStatus] emission: on a newly authenticated user it
 * cancels any previous resync and launches a fresh one; on sign-out it resets
 * the resync bookkeeping and clears the meeting widget.
 */
internal class SessionResyncCoordinatorObserveSessionClosure2(
    private val coordinator: SessionResyncCoordinator,
) : FlowCollector<SessionStatus> {

    override suspend fun emit(value: SessionStatus) {
        // Other statuses, such as initializing or refresh failures, leave the current state
        // unchanged.
        when (value) {
            is SessionStatus.Authenticated -> {
                val uid = value.session.user?.id
                // Repeated Authenticated emissions for the same user (such as token refreshes)
                // fall through here, so a resync runs only when the user id actually changes.
                if (uid != null && uid != coordinator.lastSyncedUserId) {
                    // Only a switch from one user to another clears shared-with-me data; the first
                    // sign-in has nothing stale to drop.
                    if (coordinator.lastSyncedUserId != null) {
                        coordinator.clearSharedWithMe()
                    }
                    coordinator.lastSyncedUserId = uid
                    // Cancelling first keeps a slower resync for the previous user from finishing
                    // after, and overwriting, the new user's data.
                    coordinator.resyncJob?.cancel()
                    coordinator.resyncJob = coordinator.scope.launch {
                        coordinator.resyncFor(uid)
                    }
                    // Re-push the meeting widget for the signed-in user.
                    coordinator.shortcutsManager.refreshMeetingWidget()
                }
            }
            is SessionStatus.NotAuthenticated -> {
                // Reset bookkeeping so a later sign-in resyncs cleanly.
                coordinator.lastSyncedUserId = null
                coordinator.resyncJob?.cancel()
                coordinator.resyncJob = null
                coordinator.clearSharedWithMe()
                coordinator.scope.launch {
                    // A widget failure is logged rather than rethrown so it cannot fail the
                    // scope's other work, while cancellation still propagates.
                    try {
                        coordinator.shortcutsManager.clearMeetingWidget()
                    } catch (ce: CancellationException) {
                        throw ce
                    } catch (e: Exception) {
                        Napier.e(
                            "SessionResyncCoordinator: clearing meeting widget failed",
                            e,
                        )
                    }
                }
            }
            else -> Unit
        }
    }
}
