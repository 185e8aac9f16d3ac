/*
 * Converts each incoming SessionStatus to a LinkSession and forwards it to the wrapped collector.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.presentation.ui.features.sharedwithme.LinkSession
import com.peldedex.zentetro.presentation.ui.features.sharedwithme.linkSessionOf
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.FlowCollector

internal class LinkSessionCollector(private val downstream: FlowCollector<LinkSession>) :
    FlowCollector<SessionStatus> {
    override suspend fun emit(value: SessionStatus) {
        // Emits once per status, in arrival order, without filtering or dropping any.
        downstream.emit(linkSessionOf(value))
    }
}
