/*
 * A no-argument callback that sends a Retry event naming the captured message's id on every call.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

internal class AskScreenContentAskBodyClosure4x1x5x5x1(
    private val onEvent: (AskContract.Event) -> Unit,
    private val m: AskMessageUi
) : () -> Unit {
    override fun invoke() {
        onEvent(
            AskContract.Event.Retry(
                m.id
            )
        )
    }
}
