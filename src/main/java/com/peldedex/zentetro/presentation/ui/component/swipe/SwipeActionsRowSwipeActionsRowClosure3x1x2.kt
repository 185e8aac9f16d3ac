package com.peldedex.zentetro.presentation.ui.component.swipe

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reports swipe state changes for the row identified by key.
 */
internal class SwipeActionsRowSwipeActionsRowClosure3x1x2(
    private val key: Any?,
    private val currentOnOpenChange: State<(Any?) -> Unit>,
    private val currentOnOpened: State<(Boolean) -> Unit>,
    private val currentOpenKey: State<Any?>,
) : FlowCollector<SwipeValue> {
    override suspend fun emit(value: SwipeValue) {
        // Report this row as the open one, or clear the open key if this row was it and just closed.
        if (value != SwipeValue.Closed) {
            // Any open side makes this row the open one, replacing whichever key was set before.
            currentOnOpenChange.value(key)
            currentOnOpened.value(value == SwipeValue.StartOpen)
        } else if (currentOpenKey.value == key) {
            currentOnOpenChange.value(null)
        }
    }
}
