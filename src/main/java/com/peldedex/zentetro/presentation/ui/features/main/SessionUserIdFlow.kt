package com.peldedex.zentetro.presentation.ui.features.main

import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The auth user id, or "" when signed out, for each session status that yields one. */
class SessionUserIdFlow(
    private val source: Flow<SessionStatus>,
) : Flow<String> {
    /**
     * Each collect starts a fresh collection of the source, so nothing is shared between
     * collectors.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(SessionStatusUserIdCollector(collector))
    }
}
