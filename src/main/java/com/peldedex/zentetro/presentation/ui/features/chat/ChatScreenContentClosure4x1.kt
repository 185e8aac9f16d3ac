/*
 * Shows the in-app review when the chat state asks for it. It then sends InAppReviewShown back to
 * the view model.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import androidx.compose.runtime.State

import com.peldedex.zentetro.platform.inappreview.InAppReviewState

import kotlinx.coroutines.CoroutineScope

internal class ChatScreenContentClosure4x1(
    private val inAppReviewState: InAppReviewState,
    private val screenModel: ChatScreenViewModel,
    private val state: State<ChatContract.State>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // When the flag is false, neither call is made.
        if (state.value.actionShowInAppReview) {
            inAppReviewState.show()
            // This event is sent only after show() returns. If show() throws, the event is never
            // sent.
            screenModel.handleEvent(ChatContract.Event.InAppReviewShown)
        }
    }
}
