/*
 * Loads recording attendees through the get_recording_attendees RPC, one call per chunk of
 * distinct ids, and normalizes each chunk's rows with mapAttendeeRows before concatenating them.
 */
package com.peldedex.zentetro.data.remote.attendee

import com.peldedex.zentetro.domain.model.attendee.RecordingAttendee
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class SupabaseRecordingAttendeesSource(
    private val supabase: SupabaseClient,
) : RecordingAttendeesSource {

    /**
     * An empty id list makes no RPC call and returns an empty list.
     */
    override suspend fun fetch(localRecordingIds: List<Int>): List<RecordingAttendee> {
        val results = mutableListOf<RecordingAttendee>()
        // Deduplicate the ids and send them in chunks of at most
        // ATTENDEES_CHUNK_SIZE per RPC call.
        localRecordingIds.distinct().chunked(ATTENDEES_CHUNK_SIZE).forEach { chunk ->
            val rows = supabase.postgrest.rpc(
                "get_recording_attendees",
                buildJsonObject {
                    put(
                        "p_local_recording_ids",
                        JsonArray(chunk.map { JsonPrimitive(it) }),
                    )
                },
            ).decodeList<RecordingAttendeeRow>()
            // Filtering against this chunk alone discards rows for other ids; since chunks share
            // no id, per-chunk deduplication also leaves no duplicate pairs across chunks.
            results.addAll(mapAttendeeRows(rows, chunk.toSet()))
        }
        return results
    }
}
