/*
 * Turns each feedback effect into a UI action: a focus request through the message FocusRequester,
 * or a pop of the navigator's stack. It holds no state of its own and acts only through the scope,
 * navigator and focus requester it is given.
 */
package com.peldedex.zentetro.presentation.ui.features.feedback

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.focus.FocusRequester

import cafe.adriel.voyager.navigator.Navigator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/** Side-effect collector: focus and navigation. */
@Suppress("TooGenericExceptionCaught")
internal class FeedbackEffectCollector(
    private val scope: CoroutineScope,
    private val navigator: Navigator,
    private val messageFocus: FocusRequester,
) : FlowCollector<FeedbackContract.Effect> {
    @OptIn(ExperimentalComposeUiApi::class)
    override suspend fun emit(value: FeedbackContract.Effect) {
        // Flow collection awaits each emit before delivering the next effect, so these actions run
        // one at a time.
        when (value) {
            // A failing focus request is ignored rather than crashing.
            FeedbackContract.Effect.FocusMessage ->
                scope.runCatching { messageFocus.requestFocus() }
            FeedbackContract.Effect.NavigateBack -> navigator.pop()
        }
    }
}
