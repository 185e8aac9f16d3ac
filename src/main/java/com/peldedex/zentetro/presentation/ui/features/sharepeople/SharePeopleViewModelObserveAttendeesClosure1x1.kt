/*
 * Handles errors from the attendee list flow in the two-argument shape of Flow's catch action. It
 * emits nothing to the collector, so after an error the flow just completes.
 */
package com.peldedex.zentetro.presentation.ui.features.sharepeople

import com.peldedex.zentetro.domain.model.attendee.RecordingAttendee
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Best-effort behandelt. Cancellation wird durchgereicht; alle anderen Fehler
 * werden nur geloggt.
 */
internal class SharePeopleViewModelObserveAttendeesClosure1x1 :
    suspend (FlowCollector<List<RecordingAttendee>>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<RecordingAttendee>>, e: Throwable) {
        // Rethrown so that cancellation still reaches the collecting coroutine and is not logged
        // as a read failure.
        if (e is CancellationException) throw e
        // Only the message is logged, not the stack trace.
        Napier.w("SharePeople: could not read attendees: ${e.message}")
    }
}
