/*
 * Turns home-screen effects raised inside the folder screen into navigator pushes. It builds a
 * share screen from the effect's share content, or a transcript screen from the recording's id.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.presentation.ui.features.home.HomeContract
import com.peldedex.zentetro.presentation.ui.features.share.ShareScreen
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptScreen

/**
 * Resolves one [HomeContract.Effect] against the [navigator]. Message and error
 * effects need no navigation and are ignored here.
 */
internal class FolderScreenFolderContentClosure4x1x1(
    private val navigator: Navigator,
) : suspend (HomeContract.Effect) -> Unit {

    override suspend fun invoke(effect: HomeContract.Effect) {
        // Each push stacks the new screen above the folder screen, so going back from it lands
        // here again.
        when (effect) {
            is HomeContract.Effect.NavigateToShareScreen -> navigator.push(ShareScreen.create(effect.shareContent))
            is HomeContract.Effect.NavigateToTranscriptScreen -> navigator.push(TranscriptScreen(effect.recording.id))
            is HomeContract.Effect.ShowMessage,
            is HomeContract.Effect.ShowError,
                -> Unit
        }
    }
}
