/*
 * Suspending block that acts only when a call-recording guide was requested.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import androidx.compose.runtime.MutableState

import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel

import kotlinx.coroutines.CoroutineScope

internal class MainScreenContentClosure1x5x1(
    private val openGuideRequested: Boolean,
    private val globalViewModel: GlobalViewModel,
    private val mainViewModel: MainViewModel,
    private val showStoryScreen: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (openGuideRequested) {
            // It clears the global request flag, tells the main view model the guide was opened,
            // then sets the shared state that shows the story screen.
            globalViewModel.openCallRecordingGuide.value = false
            mainViewModel.setEvent(MainContract.Event.CallRecordingGuideOpened)
            showStoryScreen.value = true
        }
    }
}
