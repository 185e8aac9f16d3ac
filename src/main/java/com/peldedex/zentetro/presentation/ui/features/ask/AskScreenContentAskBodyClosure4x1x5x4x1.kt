/*
 * Relays a Boolean rating to onEvent as Rate, paired with the captured message's id.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

internal class AskScreenContentAskBodyClosure4x1x5x4x1(
    private val onEvent: (AskContract.Event) -> Unit,
    private val m: AskMessageUi
) : (Boolean) -> Unit {
    override fun invoke(good: Boolean) {
        onEvent(AskContract.Event.Rate(m.id, good))
    }
}
