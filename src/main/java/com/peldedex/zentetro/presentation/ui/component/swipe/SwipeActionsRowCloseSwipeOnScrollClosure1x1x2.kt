package com.peldedex.zentetro.presentation.ui.component.swipe

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

// Closes the open row as soon as the list starts scrolling.
internal class SwipeActionsRowCloseSwipeOnScrollClosure1x1x2(
    private val currentOpenKey: State<Any?>,
    private val currentOnClose: State<() -> Unit>,
) : FlowCollector<Boolean> {
    /**
     * A value of true means scrolling is in progress; a false value is ignored.
     */
    override suspend fun emit(value: Boolean) {
        if (value && currentOpenKey.value != null) {
            // Read through State so the latest callback is used.
            currentOnClose.value.invoke()
        }
    }
}
