/*
 * Forwards each Boolean this collector receives to a block run for HomeViewModel on the Main
 * dispatcher.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class HomeViewModelObserveUserSubsClosure1x1(private val viewModel: HomeViewModel) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // emit suspends until that block returns, so the upstream flow waits for it.
        withContext(Dispatchers.Main, HomeViewModelObserveUserSubsClosure1x1x1(viewModel, value))
    }
}
