/*
 * Maps each shared-with-me effect to navigation. An OpenNote effect pushes a transcript screen
 * built from its shared note id and share id onto the navigator held by this collector.
 */
package com.peldedex.zentetro.presentation.ui.features.sharedwithme

import cafe.adriel.voyager.navigator.Navigator

import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptScreen

import kotlinx.coroutines.flow.FlowCollector

internal class SharedWithMeScreenContentClosure1x1x1(
    private val navigator: Navigator,
) : FlowCollector<SharedWithMeContract.Effect> {
    override suspend fun emit(value: SharedWithMeContract.Effect) {
        when (value) {
            is SharedWithMeContract.Effect.OpenNote ->
                navigator.push(TranscriptScreen(value.sharedNoteId, value.shareId))
        }
    }
}
