package com.peldedex.zentetro.di

import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps a SessionStatus stream to a user id: the id while Authenticated, else null. */
internal class UserIdFlow(private val source: Flow<SessionStatus>) : Flow<String?> {
    /**
     * Each collection subscribes to the source again, so every collector sees the full status
     * stream.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(UserIdCollector(collector))
    }
}
