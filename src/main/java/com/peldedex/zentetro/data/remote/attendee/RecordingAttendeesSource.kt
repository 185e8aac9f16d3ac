package com.peldedex.zentetro.data.remote.attendee

import com.peldedex.zentetro.domain.model.attendee.AttendeeRole
import com.peldedex.zentetro.domain.model.attendee.RecordingAttendee
import java.util.Locale

/** Maximum number of recording ids sent in a single attendees request. */
const val ATTENDEES_CHUNK_SIZE = 500

/**
 * Source of attendees for recordings.
 */
interface RecordingAttendeesSource {
    /**
     * Fetch attendees for [localRecordingIds].
     *
     * The ids are sent in chunks of [ATTENDEES_CHUNK_SIZE] per call.
     */
    suspend fun fetch(localRecordingIds: List<Int>): List<RecordingAttendee>
}

/**
 * Maps raw rows to [RecordingAttendee]s, keeping only rows for [requestedIds]
 * with a non-blank email. Emails are trimmed and lowercased, blank names
 * become null, and duplicates per (recording, email) are dropped.
 */
fun mapAttendeeRows(
    rows: List<RecordingAttendeeRow>,
    requestedIds: Set<Int>,
): List<RecordingAttendee> =
    rows.filter { it.localRecordingId in requestedIds && it.email.isNotBlank() }
        .map {
            RecordingAttendee(
                it.localRecordingId,
                it.email.trim().lowercase(Locale.ROOT),
                it.name?.trim()?.takeIf { n -> n.isNotEmpty() },
                AttendeeRole.fromWire(it.role),
                it.isSelf,
                it.position,
            )
        }
        .distinctBy { it.localRecordingId to it.email }
