package com.peldedex.zentetro.data.local.datasource.attendee

import app.cash.sqldelight.coroutines.asFlow
import com.peldedex.zentetro.data.utils.mapToList
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.attendee.AttendeeRole
import com.peldedex.zentetro.domain.model.attendee.RecordingAttendee
import database.RecordingAttendeeQueries
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlin.time.Clock

/**
 * The clock is injectable so callers can fix syncedAt to a known value.
 */
class RecordingAttendeeLocalSource(
    private val database: ZenteTroDatabase,
    private val now: () -> Long = { Clock.System.now().toEpochMilliseconds() },
) {

    private val queries: RecordingAttendeeQueries get() = database.recordingAttendeeQueries

    /** Asistentes de un meeting. */
    fun observe(localRecordingId: Int): Flow<List<RecordingAttendee>> =
        queries.selectForRecording(localRecordingId.toLong())
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { rows ->
                rows.map { row ->
                    RecordingAttendee(
                        localRecordingId = row.localRecordingId.toInt(),
                        email = row.email,
                        name = row.name,
                        role = AttendeeRole.fromWire(row.role),
                        isSelf = row.isSelf,
                        position = row.position.toInt(),
                        photoPath = row.photoUrl,
                    )
                }
            }

    /**
     * Emails (en minúsculas) de los asistentes que ya tienen foto, entre los
     * meetings dados.
     */
    fun emailsWithPhoto(localRecordingIds: List<Int>): Set<String> =
        localRecordingIds
            .chunked(CHUNK)
            .flatMap { chunk ->
                queries.selectForRecordings(chunk.map { it.toLong() }).executeAsList()
            }
            .filter { it.photoUrl != null }
            .map { it.email.lowercase() }
            .toSet()

    /** Graba la ruta de la foto descargada en las filas del email dado. */
    fun updatePhoto(email: String, path: String) {
        // The email is passed through unchanged here, unlike the lowercased lookups elsewhere in
        // this class.
        queries.updatePhoto(photoUrl = path, value = email)
    }

    /**
     * Reemplaza los asistentes de cada meeting en [ids] (borra y reinserta),
     * preservando la foto ya guardada por meeting y email cuando la fila nueva
     * no trae una. Se ignoran las filas de meetings fuera de [ids] o que no
     * existen.
     */
    fun replaceFor(ids: List<Int>, rows: List<RecordingAttendee>) {
        // An empty id list returns early and never opens a transaction.
        if (ids.isEmpty()) return
        // The timestamp is taken once, outside the transaction, so every row inserted in this call
        // shares the same syncedAt value.
        val syncedAt = now()
        database.transaction {
            // Existence is checked in chunks of 500, so a list of 1200 ids runs three queries of
            // 500, 500 and 200.
            val existing = ids.chunked(CHUNK)
                .flatMap { chunk ->
                    queries.existingRecordingIds(chunk).executeAsList()
                }
                .toSet()
            // The photo map is read before the delete, which would otherwise erase it. Keys are
            // (recording id, lowercased email), so a photo carries over only within the same
            // meeting, whatever the letter case.
            val preservedPhoto = ids.chunked(CHUNK)
                .flatMap { chunk ->
                    queries.selectForRecordings(chunk.map { it.toLong() }).executeAsList()
                }
                .filter { it.photoUrl != null }
                .associate { (it.localRecordingId to it.email.lowercase()) to it.photoUrl }
            // Deleting every id in the batch means a meeting given with no rows ends with zero
            // attendees.
            ids.chunked(CHUNK).forEach { chunk ->
                queries.deleteForRecordings(chunk.map { it.toLong() })
            }
            // Rows for ids not in the batch, or for recordings that don't exist, are dropped
            // rather than inserted. This keeps orphan attendee rows out of the table.
            rows.filter { it.localRecordingId in ids && it.localRecordingId in existing }
                .forEach { attendee ->
                    queries.insert(
                        localRecordingId = attendee.localRecordingId.toLong(),
                        email = attendee.email,
                        name = attendee.name,
                        role = attendee.role.toWire(),
                        isSelf = attendee.isSelf,
                        position = attendee.position.toLong(),
                        photoUrl = attendee.photoPath
                            ?: preservedPhoto[attendee.localRecordingId.toLong() to attendee.email.lowercase()],
                        syncedAt = syncedAt,
                    )
                }
        }
    }

    private companion object {
        /** Máximo de ids por sentencia IN (...). */
        const val CHUNK = 500
    }
}
