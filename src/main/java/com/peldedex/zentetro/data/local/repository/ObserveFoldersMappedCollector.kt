/*
 * Maps each list of folder rows from the query to FolderSummary values and forwards it downstream.
 * Each upstream emission produces exactly one downstream emission.
 */
package com.peldedex.zentetro.data.local.repository

import com.peldedex.zentetro.domain.model.folder.FolderSummary

import database.GetFoldersWithCounts

import kotlinx.coroutines.flow.FlowCollector

class ObserveFoldersMappedCollector(
    private val downstream: FlowCollector<List<FolderSummary>>
) : FlowCollector<List<GetFoldersWithCounts>> {
    override suspend fun emit(value: List<GetFoldersWithCounts>) {
        downstream.emit(
            value
                .map { folder ->
                    FolderSummary(
                        folder.id,
                        folder.name,
                        folder.noteCount.toInt()
                    )
                }
                .sortedBy { it.name.lowercase() }
        )
    }
}
