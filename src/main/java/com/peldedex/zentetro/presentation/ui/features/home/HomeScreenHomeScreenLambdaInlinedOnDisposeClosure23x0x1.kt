/*
 * When its Compose effect is disposed, tells the Home view model to stop realtime monitoring.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import androidx.compose.runtime.DisposableEffectResult

class HomeScreenHomeScreenLambdaInlinedOnDisposeClosure23x0x1(private val homeViewModel: HomeViewModel) :
    DisposableEffectResult {
    override fun dispose() {
        homeViewModel.setEvent(HomeContract.Event.StopRealtimeMonitoring)
    }
}
