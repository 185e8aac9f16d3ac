/*
 * Presents a session-status flow as a flow of user ids. Each collect call collects the source
 * again, mapping values through MigrateLegacyTipsMapCollector.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MigrateLegacyTipsMappedFlow(private val source: Flow<SessionStatus>) :
    Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(
            collector = MigrateLegacyTipsMapCollector(collector)
        )
    }
}
