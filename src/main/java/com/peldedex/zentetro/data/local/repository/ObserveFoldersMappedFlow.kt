/*
 * A cold Flow over the folder query flow. Each collect subscribes to the source once and routes
 * every row list through ObserveFoldersMappedCollector to the caller's collector.
 */
package com.peldedex.zentetro.data.local.repository

import com.peldedex.zentetro.domain.model.folder.FolderSummary

import database.GetFoldersWithCounts

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveFoldersMappedFlow(
    private val source: Flow<List<GetFoldersWithCounts>>
) : Flow<List<FolderSummary>> {
    override suspend fun collect(collector: FlowCollector<List<FolderSummary>>) {
        source.collect(ObserveFoldersMappedCollector(downstream = collector))
    }
}
