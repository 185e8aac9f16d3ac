/*
 * Collects the chat view model's effects. Only error effects do anything here: their message is
 * posted to the copy confirmation controller. Every other effect is ignored.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import com.peldedex.zentetro.presentation.ui.component.clipboard.CopyConfirmationController

import kotlinx.coroutines.CoroutineScope

internal class ChatScreenContentClosure3x1(
    private val screenModel: ChatScreenViewModel,
    private val copyConfirmation: CopyConfirmationController?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        screenModel.uiEffect.collect { effect ->
            when (effect) {
                is ChatContract.Effect.ShowMessage -> Unit
                ChatContract.Effect.NavigateToBank -> Unit
                is ChatContract.Effect.NavigateToTranscript -> Unit
                is ChatContract.Effect.ShowError -> copyConfirmation?.post(effect.message)
                ChatContract.Effect.CloseDrawer -> {}
            }
        }
    }
}
