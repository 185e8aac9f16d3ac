/*
 * Maps each session status to the authenticated user's id, or to null for any other status, and
 * forwards it to the wrapped collector.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.FlowCollector

class MigrateLegacyTipsMapCollector(private val collector: FlowCollector<String?>) :
    FlowCollector<SessionStatus> {
    override suspend fun emit(value: SessionStatus) {
        collector.emit(
            (value as? SessionStatus.Authenticated)?.session?.user?.id
        )
    }
}
