package com.peldedex.zentetro.presentation.ui.features.main

import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel

import kotlinx.coroutines.CoroutineScope

// The sidebar starts expanded only when a nav rail is shown on desktop.
internal class MainScreenContentClosure1x6x1(
    private val globalViewModel: GlobalViewModel,
    private val isDesktop: Boolean,
    private val useNavRail: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Every other combination, including desktop without a rail, collapses the sidebar,
        // overwriting any earlier expanded state.
        globalViewModel.setEvent(GlobalContract.Event.SetSidebarExpanded(isDesktop && useNavRail))
    }
}
