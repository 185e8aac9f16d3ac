package com.peldedex.zentetro.presentation.ui.features.sharesheet

import com.peldedex.zentetro.domain.model.organization.SharedRecordingView
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow que emite `true` quando existe uma [SharedRecordingView] cujo `recordingId` é o [key].
 */
internal class SharedWithTeamFlow(
    private val upstream: Flow<List<SharedRecordingView>>,
    private val key: String,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call starts a separate upstream collection with its own
        // SharedWithTeamCollector.
        upstream.collect(SharedWithTeamCollector(collector, key))
    }
}
