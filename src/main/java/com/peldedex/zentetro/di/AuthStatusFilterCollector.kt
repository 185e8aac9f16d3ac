/*
 * Wraps a session-status collector so only signed-in and signed-out states pass through, in
 * arrival order, while any other status is dropped without error.
 */
package com.peldedex.zentetro.di

import io.github.jan.supabase.auth.status.SessionStatus

import kotlinx.coroutines.flow.FlowCollector

/** Forwards only [SessionStatus.Authenticated] and [SessionStatus.NotAuthenticated] statuses. */
class AuthStatusFilterCollector(
    private val downstream: FlowCollector<SessionStatus>,
) : FlowCollector<SessionStatus> {
    override suspend fun emit(value: SessionStatus) {
        // Other statuses are neither forwarded nor buffered.
        if (value is SessionStatus.Authenticated || value is SessionStatus.NotAuthenticated) {
            downstream.emit(value)
        }
    }
}
