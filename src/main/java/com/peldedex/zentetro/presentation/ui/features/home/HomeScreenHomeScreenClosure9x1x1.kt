/*
 * Handles Home screen effects: transcript and share effects push new screens onto the navigator,
 * messages go to the copy confirmation controller, and errors are dropped.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.presentation.ui.component.clipboard.CopyConfirmationController
import com.peldedex.zentetro.presentation.ui.features.share.ShareScreen
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptScreen

internal class HomeScreenHomeScreenClosure9x1x1(
    private val navigator: Navigator,
    private val copyConfirmation: CopyConfirmationController?
) : suspend (HomeContract.Effect) -> Unit {
    override suspend fun invoke(effect: HomeContract.Effect) {
        when (effect) {
            is HomeContract.Effect.NavigateToTranscriptScreen -> {
                // The transcript screen receives only the recording's id, not the recording
                // itself.
                navigator.push(
                    TranscriptScreen(effect.recording.id)
                )
            }

            is HomeContract.Effect.NavigateToShareScreen -> {
                navigator.push(ShareScreen.create(effect.shareContent))
            }

            is HomeContract.Effect.ShowMessage -> {
                // With a null controller the safe call skips the message, so nothing is shown.
                copyConfirmation?.confirm(effect.message)
            }

            is HomeContract.Effect.ShowError -> {
                // Errors are not shown here.
            }
        }
    }
}
