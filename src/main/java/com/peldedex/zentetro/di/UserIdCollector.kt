/*
 * For each SessionStatus, forwards the signed-in user's id or null.
 */
package com.peldedex.zentetro.di

import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.FlowCollector

internal class UserIdCollector(private val downstream: FlowCollector<String?>) :
    FlowCollector<SessionStatus> {
    override suspend fun emit(value: SessionStatus) {
        // A status that is not Authenticated, or one with no user, emits null rather than being
        // skipped.
        downstream.emit((value as? SessionStatus.Authenticated)?.session?.user?.id)
    }
}
