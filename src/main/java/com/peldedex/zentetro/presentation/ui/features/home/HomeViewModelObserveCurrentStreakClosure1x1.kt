package com.peldedex.zentetro.presentation.ui.features.home

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

// Pushes each emitted streak value into the state on the main thread.
internal class HomeViewModelObserveCurrentStreakClosure1x1(
    private val viewModel: HomeViewModel,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // The collector may run off the main thread, so the state write is moved to
        // Dispatchers.Main and emit suspends until it is done.
        withContext(Dispatchers.Main) { viewModel.setState { copyWithStreak(value) } }
    }

    private fun HomeContract.State.copyWithStreak(streakDays: Int): HomeContract.State = copy(currentStreak = streakDays)
}
