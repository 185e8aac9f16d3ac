package com.peldedex.zentetro.presentation.ui.features.ask

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

// Follow new messages again once the list can no longer scroll forward.
internal class AskScreenContentAskBodyClosure1x1x3(
    private val listState: LazyListState,
    private val follow: MutableState<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // The emitted value is ignored; follow is recomputed from the list, so any emission
        // re-checks whether the bottom is reached.
        follow.value = !listState.canScrollForward
    }
}
