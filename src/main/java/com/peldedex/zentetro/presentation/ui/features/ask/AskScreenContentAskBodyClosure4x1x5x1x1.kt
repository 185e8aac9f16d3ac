/*
 * Forwards an Int from a citation tap to onEvent as a CitationTapped event, paired with the
 * captured message's id.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

internal class AskScreenContentAskBodyClosure4x1x5x1x1(
    private val onEvent: (AskContract.Event) -> Unit,
    private val m: AskMessageUi
) : (Int) -> Unit {
    override fun invoke(n: Int) {
        onEvent(
            AskContract.Event.CitationTapped(
                m.id, n
            )
        )
    }
}
