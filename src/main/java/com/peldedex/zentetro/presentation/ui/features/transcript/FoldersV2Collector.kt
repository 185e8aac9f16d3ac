package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.presentation.ui.features.main.MainContract

import kotlinx.coroutines.flow.FlowCollector

/** Intermediate FlowCollector that maps each [MainContract.State] to its `foldersV2` flag. */
internal class FoldersV2Collector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<MainContract.State> {
    override suspend fun emit(value: MainContract.State) {
        // Only the foldersV2 flag crosses; all other MainContract.State changes still cause an
        // emit of the same Boolean.
        collector.emit(value.homeFlags.foldersV2)
    }
}
