/*
 * A no-argument callback that sends a Copy event for the captured message's id each time it runs.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

internal class AskScreenContentAskBodyClosure4x1x5x3x1(
    private val onEvent: (AskContract.Event) -> Unit,
    private val m: AskMessageUi
) : () -> Unit {
    override fun invoke() {
        onEvent(
            AskContract.Event.Copy(
                m.id
            )
        )
    }
}
