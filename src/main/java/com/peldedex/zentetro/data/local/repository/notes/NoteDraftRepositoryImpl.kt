/*
 * Keeps one note draft row per recording file name, and every public method runs its query on the
 * injected dispatcher. Most writers read the existing row, or build a blank one when none exists.
 * They then copy in the changed fields with one fresh timestamp and upsert the whole row. The
 * other methods pass values straight to single-purpose update, delete or select queries. The state
 * column is set to "recording", "saved" or "pending_sync" by the methods below.
 */
package com.peldedex.zentetro.data.local.repository.notes

import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.repository.local.notes.NoteDraftRepository
import database.NoteDraft
import database.NoteDraftQueries
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NoteDraftRepositoryImpl(
    database: ZenteTroDatabase,
    private val clock: Clock = Clock.System,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : NoteDraftRepository {

    private val queries: NoteDraftQueries = database.noteDraftQueries

    /**
     * Timestamps are epoch milliseconds from the injected clock, so createdAt and updatedAt share
     * this scale.
     */
    private fun now(): Long = clock.now().toEpochMilliseconds()

    /**
     * Every column is written, so the caller must pass a complete row. Fields a caller leaves
     * alone keep their old values only because the row was read first.
     */
    private fun write(row: NoteDraft) {
        queries.upsertDraft(
            fileName = row.fileName,
            recordingId = row.recordingId,
            title = row.title,
            titleSource = row.titleSource,
            notes = row.notes,
            calendarEventId = row.calendarEventId,
            folderIds = row.folderIds,
            state = row.state,
            createdAt = row.createdAt,
            updatedAt = row.updatedAt
        )
    }

    /**
     * A new draft starts with empty notes, state "recording", and createdAt equal to updatedAt.
     */
    private fun blank(fileName: String, t: Long) = NoteDraft(
        fileName = fileName,
        recordingId = null,
        title = null,
        titleSource = null,
        notes = "",
        calendarEventId = null,
        folderIds = null,
        state = "recording",
        createdAt = t,
        updatedAt = t
    )

    /**
     * Because copy never touches createdAt, an existing row keeps its original creation time. A
     * new row gets t.
     */
    private fun existingOrBlank(fileName: String, t: Long): NoteDraft =
        queries.getByFileName(fileName).executeAsOneOrNull() ?: blank(fileName, t)

    override suspend fun startDraft(
        fileName: String,
        title: String?,
        titleSource: String?,
        calendarEventId: String?
    ) = withContext(dispatcher) {
        // One timestamp is reused, so a brand-new row has createdAt == updatedAt.
        val t = now()
        // Title, titleSource and calendarEventId are overwritten even when null. Notes, folders,
        // recording id and state carry over.
        write(
            existingOrBlank(fileName, t).copy(
                title = title,
                titleSource = titleSource,
                calendarEventId = calendarEventId,
                updatedAt = t
            )
        )
    }

    override suspend fun saveNotes(fileName: String, text: String): Unit = withContext(dispatcher) {
        val t = now()
        val existed = queries.getByFileName(fileName).executeAsOneOrNull()
        // A missing row is created through the full upsert. An existing row has only its notes and
        // updatedAt changed.
        if (existed == null) {
            write(blank(fileName, t).copy(notes = text))
        } else {
            queries.updateNotes(notes = text, updatedAt = t, fileName = fileName)
        }
    }

    override suspend fun saveTitle(
        fileName: String,
        title: String?,
        titleSource: String?
    ) = withContext(dispatcher) {
        val t = now()
        write(
            existingOrBlank(fileName, t).copy(
                title = title,
                titleSource = titleSource,
                updatedAt = t
            )
        )
    }

    override suspend fun saveFolderIds(fileName: String, labelIds: List<Long>) =
        withContext(dispatcher) {
            val t = now()
            // Folder ids are stored as a "[1,2,3]" string; an empty list clears the column.
            val json = if (labelIds.isEmpty()) null
            else labelIds.joinToString(separator = ",", prefix = "[", postfix = "]")
            write(
                existingOrBlank(fileName, t).copy(
                    folderIds = json,
                    updatedAt = t
                )
            )
        }

    override suspend fun markSaved(fileName: String): Unit = withContext(dispatcher) {
        // Unlike the writers above, this neither reads nor builds a row. It passes the new state
        // and time straight to markState.
        queries.markState(state = "saved", updatedAt = now(), fileName = fileName)
    }

    override suspend fun markRecording(fileName: String): Unit = withContext(dispatcher) {
        queries.markState(state = "recording", updatedAt = now(), fileName = fileName)
    }

    override suspend fun draftFor(fileName: String): NoteDraft? = withContext(dispatcher) {
        queries.getByFileName(fileName).executeAsOneOrNull()
    }

    override suspend fun attachRecording(fileName: String, recordingId: Int): Unit =
        withContext(dispatcher) {
            // The Int id is widened to Long for the column, and updatedAt is not changed by this
            // call.
            queries.setRecordingId(recordingId = recordingId.toLong(), fileName = fileName)
        }

    override suspend fun delete(fileName: String): Unit = withContext(dispatcher) {
        queries.deleteByFileName(fileName)
    }

    override suspend fun deleteForRecording(recordingId: Int): Unit = withContext(dispatcher) {
        queries.deleteByRecordingId(recordingId.toLong())
    }

    override suspend fun queuePendingSync(recordingId: Int, fileName: String) =
        withContext(dispatcher) {
        val t = now()
        // The recording id and the "pending_sync" state are set together in one upsert, keeping
        // the notes, title and folders.
        write(
            existingOrBlank(fileName, t).copy(
                recordingId = recordingId.toLong(),
                state = "pending_sync",
                updatedAt = t
            )
        )
    }

    override suspend fun pendingSync(): List<NoteDraft> = withContext(dispatcher) {
        // When no row matches, executeAsList returns an empty list rather than null.
        queries.getPendingSync().executeAsList()
    }
}
