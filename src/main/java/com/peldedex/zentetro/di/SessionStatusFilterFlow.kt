/*
 * Wraps a SessionStatus flow so each collection routes values through AuthStatusFilterCollector
 * before they reach the caller's collector.
 */
package com.peldedex.zentetro.di

import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Passes on the SessionStatus values that AuthStatusFilterCollector lets through. */
internal class SessionStatusFilterFlow(private val source: Flow<SessionStatus>) :
    Flow<SessionStatus> {
    override suspend fun collect(collector: FlowCollector<SessionStatus>) {
        // Each collect call collects source anew.
        source.collect(AuthStatusFilterCollector(collector))
    }
}
