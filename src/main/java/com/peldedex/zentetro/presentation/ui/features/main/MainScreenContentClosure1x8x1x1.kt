/*
 * Turns shared-note-link effects into navigation. A sign-in effect pushes the registration screen
 * with the transcript entry point. An open effect first reports the opening to the view model,
 * then pushes the transcript screen for the note and share ids.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import cafe.adriel.voyager.navigator.Navigator

import com.peldedex.zentetro.presentation.ui.features.onboarding.RegisterContract
import com.peldedex.zentetro.presentation.ui.features.onboarding.RegisterScreen
import com.peldedex.zentetro.presentation.ui.features.sharedwithme.SharedNoteLinkContract
import com.peldedex.zentetro.presentation.ui.features.sharedwithme.SharedNoteLinkViewModel
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptScreen

import kotlinx.coroutines.flow.FlowCollector

internal class MainScreenContentClosure1x8x1x1(
    private val navigator: Navigator,
    private val sharedLinkViewModel: SharedNoteLinkViewModel,
) : FlowCollector<SharedNoteLinkContract.Effect> {
    /**
     * As an expression body, this when must cover every Effect case, so a new Effect type needs a
     * branch here.
     */
    override suspend fun emit(value: SharedNoteLinkContract.Effect) = when (value) {
        SharedNoteLinkContract.Effect.SignIn ->
            navigator.push(RegisterScreen(RegisterContract.EntryPoint.Transcript))
        is SharedNoteLinkContract.Effect.Open -> {
            sharedLinkViewModel.setEvent(SharedNoteLinkContract.Event.OnOpened)
            navigator.push(
                TranscriptScreen(
                    value.sharedNoteId,
                    value.shareId,
                )
            )
        }
    }
}
