/*
 * Wraps a SessionStatus flow so that collecting it collects the source through
 * LinkSessionCollector.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.presentation.ui.features.sharedwithme.LinkSession
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps a SessionStatus stream to a [LinkSession] via linkSessionOf. */
internal class LinkSessionFlow(private val source: Flow<SessionStatus>) : Flow<LinkSession> {
    override suspend fun collect(collector: FlowCollector<LinkSession>) {
        // Each collect call collects source anew, in the caller's coroutine.
        source.collect(LinkSessionCollector(collector))
    }
}
