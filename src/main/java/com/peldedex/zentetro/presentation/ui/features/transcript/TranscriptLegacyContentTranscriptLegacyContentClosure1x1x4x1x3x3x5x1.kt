/*
 * Wraps a receiver and forwards each event to its setEvent method, casting the receiver on every
 * call.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

// Bound reference to TranscriptViewModel::setEvent
internal class TranscriptLegacyContentTranscriptLegacyContentClosure1x1x4x1x3x3x5x1(
    private val receiver: Any
) : (TranscriptContract.Event) -> Unit {
    /**
     * A receiver that is not a TranscriptViewModel throws ClassCastException here when the block
     * is called, not when it is built.
     */
    override fun invoke(event: TranscriptContract.Event) {
        (receiver as TranscriptViewModel).setEvent(event)
    }
}
