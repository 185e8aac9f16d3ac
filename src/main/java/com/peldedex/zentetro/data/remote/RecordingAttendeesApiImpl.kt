/*
 * Looks up the attendee names for a locally stored recording with two sequential Supabase queries.
 * The user's call_links row for that recording gives a calendar event id, and that event's
 * attendees JSON is then handed to parseAttendeeNames. Any failure other than cancellation is
 * logged and turned into an empty list.
 */
package com.peldedex.zentetro.data.remote

import com.peldedex.zentetro.domain.repository.remote.RecordingAttendeesApi
import io.github.aakira.napier.Napier
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import java.util.concurrent.CancellationException

class RecordingAttendeesApiImpl(
    private val client: SupabaseClient
) : RecordingAttendeesApi {

    override suspend fun getAttendeeNames(userId: String, localRecordingId: Int): List<String> {
        return try {
            val link = client.from("call_links")
                .select(Columns.raw("calendar_event_id")) {
                    filter {
                        eq("recording_owner_id", userId)
                        eq("local_recording_id", localRecordingId)
                    }
                    limit(1)
                }
                .decodeSingleOrNull<CallLinkEventRow>()

            // A missing link row or a null event id returns an empty list before the second query
            // runs.
            val eventId = link?.calendarEventId ?: return emptyList()

            val event = client.from("calendar_events")
                .select(Columns.raw("attendees")) {
                    filter {
                        eq("id", eventId)
                    }
                    limit(1)
                }
                .decodeSingleOrNull<AttendeesRow>()

            parseAttendeeNames(event?.attendees)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the caller's coroutine cancellation propagates instead
            // of being caught below and turned into an empty result.
            throw e
        } catch (e: Exception) {
            Napier.w("RecordingAttendeesApi.getAttendeeNames failed: ${e.message}")
            emptyList()
        }
    }
}
