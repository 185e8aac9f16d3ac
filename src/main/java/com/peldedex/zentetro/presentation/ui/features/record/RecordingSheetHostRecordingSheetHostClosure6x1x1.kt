/*
 * Wraps a RecordViewModel as a plain event callback that passes each RecordContract.Event to its
 * setEvent.
 */
package com.peldedex.zentetro.presentation.ui.features.record

internal class RecordingSheetHostRecordingSheetHostClosure6x1x1(
    private val receiver: RecordViewModel
) : Function1<RecordContract.Event, Unit> {
    override fun invoke(event: RecordContract.Event) {
        receiver.setEvent(event)
    }
}
