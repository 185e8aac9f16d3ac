/*
 * Sends a Refresh event to the view model when run, but only while the screen is topmost;
 * otherwise it does nothing.
 */
package com.peldedex.zentetro.presentation.ui.features.salesaccount

import kotlinx.coroutines.CoroutineScope

class SalesAccountListScreenContentClosure2x1(
        private val isTopmost: Boolean,
        private val vm: SalesAccountListViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (isTopmost) vm.setEvent(SalesAccountListContract.Event.Refresh)
    }
}
