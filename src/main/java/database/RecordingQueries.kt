/*
 * Wraps SQL statements over the Recording table, plus a few on RecordingInsight and
 * RecordingLabel, as typed Kotlin calls on a SqlDriver. Reads return Query objects whose cursor
 * lambdas turn each row into values, converting id and dateTime through the two adapters in the
 * shared Recording.Adapter. Writes bind parameters in column order, run the statement, then call
 * notifyQueries with the table names they touch. Observable queries register listeners on the
 * driver under those same table names, so that call is what makes them re-run. Related writes,
 * such as the three rekey calls or the two purge calls, are separate statements, so they only
 * happen together atomically if the caller wraps them in transaction from TransacterImpl.
 */
package database

import androidx.compose.runtime.internal.StabilityInferred
import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import kotlinx.datetime.LocalDateTime

/**
 * All statements share the one driver given to TransacterImpl and the one RecordingAdapter. Its
 * idAdapter maps the stored Long id to Int and back, and its dateTimeAdapter does the same for
 * LocalDateTime. Reads and writes must use this same adapter, or values written by one side will
 * not match what the other decodes.
 */
@StabilityInferred(parameters = 0)
class RecordingQueries(
  driver: SqlDriver,
  private val RecordingAdapter: Recording.Adapter,
) : TransacterImpl(driver) {
  /**
   * Only ids below 20000 count. With stored ids 3, 57 and 20005 the result is 58. On an empty
   * table MAX yields NULL, COALESCE turns that into 0 and the result is 1, so the single row is
   * never null and the !! holds. Two callers reading this before either inserts get the same
   * number, so the read and the insert belong in one transaction.
   */
  public fun getNextDeviceRecordingId(): Query<Long> = Query(-1952722291,
      arrayOf("Recording"), driver, "Recording.sq", "getNextDeviceRecordingId", "SELECT COALESCE(MAX(id), 0) + 1 FROM Recording WHERE id < 20000") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Cursor indices 0 to 20 follow the SELECT column order exactly, so adding or reordering a
   * column means changing the SQL and every index below. Non-null columns are read with !! and
   * throw if a row holds NULL there; nullable ones pass through unchanged. Every row loads the
   * transcript BLOB, and rows come newest dateTime first, with no fixed order among equal
   * dateTimes.
   */
  public fun <T : Any> getAllRecordings(mapper: (
    id: Int,
    fileName: String,
    displayName: String,
    duration: Double,
    dateTime: LocalDateTime,
    transcript: ByteArray?,
    transcriptionStatus: String,
    retryCount: Long,
    noteType: String,
    textContent: String?,
    transcriptionProgress: Long,
    shareLinkExists: Boolean,
    remoteId: Long?,
    audioDeleted: Boolean,
    linkedAccountId: String?,
    speakerNames: String?,
    speakerNamesPendingSync: Boolean,
    userNotes: String?,
    userNotesEditedAt: Long?,
    transcribedSeconds: Long?,
    partialReason: String?,
  ) -> T): Query<T> = Query(1927413165, arrayOf("Recording"), driver, "Recording.sq", "getAllRecordings",
      "SELECT Recording.id, Recording.fileName, Recording.displayName, Recording.duration, Recording.dateTime, Recording.transcript, Recording.transcriptionStatus, Recording.retryCount, Recording.noteType, Recording.textContent, Recording.transcriptionProgress, Recording.shareLinkExists, Recording.remoteId, Recording.audioDeleted, Recording.linkedAccountId, Recording.speakerNames, Recording.speakerNamesPendingSync, Recording.userNotes, Recording.userNotesEditedAt, Recording.transcribedSeconds, Recording.partialReason FROM Recording ORDER BY dateTime DESC") { cursor ->
    mapper(
      RecordingAdapter.idAdapter.decode(cursor.getLong(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3)!!,
      RecordingAdapter.dateTimeAdapter.decode(cursor.getLong(4)!!),
      cursor.getBytes(5),
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getLong(10)!!,
      cursor.getBoolean(11)!!,
      cursor.getLong(12),
      cursor.getBoolean(13)!!,
      cursor.getString(14),
      cursor.getString(15),
      cursor.getBoolean(16)!!,
      cursor.getString(17),
      cursor.getLong(18),
      cursor.getLong(19),
      cursor.getString(20)
    )
  }

  /**
   * The mapper's parameter list matches the Recording constructor one for one, so the constructor
   * reference serves as the mapper.
   */
  public fun getAllRecordings(): Query<Recording> = getAllRecordings(::Recording)

  /**
   * COUNT(*) always yields exactly one row, 0 for an empty table, so the !! never fails.
   */
  public fun getTotalRecordingsCount(): Query<Long> = Query(-1848633889, arrayOf("Recording"),
      driver, "Recording.sq", "getTotalRecordingsCount", "SELECT COUNT(*) FROM Recording") {
      cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Uses the same row mapping as getAllRecordings, wrapped in GetRecordingQuery so the id is bound
   * on every execution. An unknown id yields no rows, so executeAsOne throws while
   * executeAsOneOrNull returns null.
   */
  public fun <T : Any> getRecording(id: Int, mapper: (
    id: Int,
    fileName: String,
    displayName: String,
    duration: Double,
    dateTime: LocalDateTime,
    transcript: ByteArray?,
    transcriptionStatus: String,
    retryCount: Long,
    noteType: String,
    textContent: String?,
    transcriptionProgress: Long,
    shareLinkExists: Boolean,
    remoteId: Long?,
    audioDeleted: Boolean,
    linkedAccountId: String?,
    speakerNames: String?,
    speakerNamesPendingSync: Boolean,
    userNotes: String?,
    userNotesEditedAt: Long?,
    transcribedSeconds: Long?,
    partialReason: String?,
  ) -> T): Query<T> = GetRecordingQuery(id) { cursor ->
    mapper(
      RecordingAdapter.idAdapter.decode(cursor.getLong(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3)!!,
      RecordingAdapter.dateTimeAdapter.decode(cursor.getLong(4)!!),
      cursor.getBytes(5),
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getLong(10)!!,
      cursor.getBoolean(11)!!,
      cursor.getLong(12),
      cursor.getBoolean(13)!!,
      cursor.getString(14),
      cursor.getString(15),
      cursor.getBoolean(16)!!,
      cursor.getString(17),
      cursor.getLong(18),
      cursor.getLong(19),
      cursor.getString(20)
    )
  }

  /**
   * Maps each row straight into Recording.
   */
  public fun getRecording(id: Int): Query<Recording> = getRecording(id, ::Recording)

  /**
   * fileName must match exactly, and LIMIT 1 returns at most one row. If several rows share a file
   * name, which one comes back is not fixed, since the query has no ORDER BY.
   */
  public fun <T : Any> getRecordingByFileName(fileName: String, mapper: (
    id: Int,
    fileName: String,
    displayName: String,
    duration: Double,
    dateTime: LocalDateTime,
    transcript: ByteArray?,
    transcriptionStatus: String,
    retryCount: Long,
    noteType: String,
    textContent: String?,
    transcriptionProgress: Long,
    shareLinkExists: Boolean,
    remoteId: Long?,
    audioDeleted: Boolean,
    linkedAccountId: String?,
    speakerNames: String?,
    speakerNamesPendingSync: Boolean,
    userNotes: String?,
    userNotesEditedAt: Long?,
    transcribedSeconds: Long?,
    partialReason: String?,
  ) -> T): Query<T> = GetRecordingByFileNameQuery(fileName) { cursor ->
    mapper(
      RecordingAdapter.idAdapter.decode(cursor.getLong(0)!!),
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3)!!,
      RecordingAdapter.dateTimeAdapter.decode(cursor.getLong(4)!!),
      cursor.getBytes(5),
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getLong(10)!!,
      cursor.getBoolean(11)!!,
      cursor.getLong(12),
      cursor.getBoolean(13)!!,
      cursor.getString(14),
      cursor.getString(15),
      cursor.getBoolean(16)!!,
      cursor.getString(17),
      cursor.getLong(18),
      cursor.getLong(19),
      cursor.getString(20)
    )
  }

  public fun getRecordingByFileName(fileName: String): Query<Recording> =
      getRecordingByFileName(fileName, ::Recording)

  /**
   * Reads only the id of the first file name match and decodes it with idAdapter, so no BLOB is
   * loaded.
   */
  public fun getRecordingIdByFileName(fileName: String): Query<Int> = GetRecordingIdByFileNameQuery(fileName) {
      cursor ->
    RecordingAdapter.idAdapter.decode(cursor.getLong(0)!!)
  }

  /**
   * Cheap (no transcript BLOB) point lookup that only reads id/fileName/remoteId.
   */
  public fun <T : Any> getRecordingIdentity(id: Int, mapper: (
    id: Int,
    fileName: String,
    remoteId: Long?,
  ) -> T): Query<T> = GetRecordingIdentityQuery(id) { cursor ->
    mapper(
      RecordingAdapter.idAdapter.decode(cursor.getLong(0)!!),
      cursor.getString(1)!!,
      cursor.getLong(2)
    )
  }

  /**
   * Result rows are GetRecordingIdentity values holding only id, fileName and remoteId.
   */
  public fun getRecordingIdentity(id: Int): Query<GetRecordingIdentity> =
      getRecordingIdentity(id, ::GetRecordingIdentity)

  /**
   * Ids of recordings that are Analysing or Transcribing, or Uploading with a remote id,
   * newest first, at most 20.
   */
  public fun getInFlightRecordingIds(): Query<Int> = Query(881712594, arrayOf("Recording"),
      driver, "Recording.sq", "getInFlightRecordingIds", """
  |SELECT id FROM Recording
  |WHERE transcriptionStatus IN ('Analysing', 'Transcribing')
  |   OR (transcriptionStatus = 'Uploading' AND remoteId IS NOT NULL)
  |ORDER BY dateTime DESC
  |LIMIT 20
  """.trimMargin()) { cursor ->
    RecordingAdapter.idAdapter.decode(cursor.getLong(0)!!)
  }

  /**
   * The in-flight recordings at or after [dateTime], newest first, at most 20.
   */
  public fun getRecentInFlightRecordingIds(dateTime: LocalDateTime): Query<Int> = GetRecentInFlightRecordingIdsQuery(dateTime) { cursor ->
    RecordingAdapter.idAdapter.decode(cursor.getLong(0)!!)
  }

  /**
   * Scans every row but reads only three columns, skipping the transcript BLOB. Row order is
   * whatever SQLite returns, as there is no ORDER BY.
   */
  public fun <T : Any> getRecordingIdentities(mapper: (
    id: Int,
    fileName: String,
    remoteId: Long?,
  ) -> T): Query<T> = Query(1758631863, arrayOf("Recording"), driver, "Recording.sq",
      "getRecordingIdentities", "SELECT id, fileName, remoteId FROM Recording") { cursor ->
    mapper(
      RecordingAdapter.idAdapter.decode(cursor.getLong(0)!!),
      cursor.getString(1)!!,
      cursor.getLong(2)
    )
  }

  public fun getRecordingIdentities(): Query<GetRecordingIdentities> =
      getRecordingIdentities(::GetRecordingIdentities)

  /**
   * Lists no tables, so it has no listeners and never re-runs on changes. last_insert_rowid()
   * reports the rowid of the latest successful INSERT on the same connection. Run it right after
   * insertRecording on that connection, for example in the same transaction, to learn the rowid of
   * the new row.
   */
  public fun lastInsertedRecordRowId(): ExecutableQuery<Long> = Query(-1552240682, driver,
      "Recording.sq", "lastInsertedRecordRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Reads only the audioDeleted flag, without loading the transcript BLOB.
   */
  public fun getAudioDeletedState(id: Int): Query<Boolean> = GetAudioDeletedStateQuery(id) { cursor ->
    cursor.getBoolean(0)!!
  }

  /**
   * Whether any recording has an id greater than [id].
   */
  public fun hasRecordingAboveThreshold(id: Int): Query<Boolean> = HasRecordingAboveThresholdQuery(id) {
      cursor ->
    cursor.getBoolean(0)!!
  }

  /**
   * All three conditions are ANDed, so a Completed row with another noteType does not count, and
   * neither does the row with the one excluded file name.
   */
  public fun countCompletedRealRecordings(): Query<Long> = Query(1498206780, arrayOf("Recording"),
      driver, "Recording.sq", "countCompletedRealRecordings", """
  |SELECT COUNT(*) FROM Recording
  |WHERE transcriptionStatus = 'Completed'
  |  AND noteType = 'audio'
  |  AND fileName != 'welcome_to_parrot_notes.mp3'
  """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Writes a full row with INSERT OR REPLACE. When the new row conflicts with an existing one on a
   * uniqueness constraint, SQLite deletes the old row and inserts the new one instead of updating
   * it. The columns left out of the list (audioDeleted, linkedAccountId, transcribedSeconds and
   * partialReason) are therefore not carried over and take the table's defaults.
   */
  public fun insertRecording(
    id: Int?,
    fileName: String,
    displayName: String,
    duration: Double,
    dateTime: LocalDateTime,
    transcript: ByteArray?,
    transcriptionStatus: String,
    retryCount: Long,
    noteType: String,
    textContent: String?,
    transcriptionProgress: Long,
    shareLinkExists: Boolean,
    remoteId: Long?,
    speakerNames: String?,
    speakerNamesPendingSync: Boolean,
    userNotes: String?,
    userNotesEditedAt: Long?,
  ): QueryResult<Long> {
    // The 17 passed to execute is the parameter count; it must equal the number of ? placeholders
    // and bind calls below.
    val result = driver.execute(-850439432, """
        |INSERT OR REPLACE
        |INTO Recording (id, fileName, displayName, duration, dateTime, transcript, transcriptionStatus, retryCount, noteType, textContent, transcriptionProgress, shareLinkExists, remoteId, speakerNames, speakerNamesPendingSync, userNotes, userNotesEditedAt)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 17) {
          // parameterIndex starts at 0 and is post-incremented, so bindings fill positions 0 to 16
          // in the column list's order. Swapping two bind lines silently stores values in the
          // wrong columns.
          var parameterIndex = 0
          // A null id skips the adapter and binds SQL NULL, leaving the key to the table
          // definition; lastInsertedRecordRowId can read it back. A non-null id is encoded to Long
          // by idAdapter.
          bindLong(parameterIndex++, id?.let { RecordingAdapter.idAdapter.encode(it) })
          bindString(parameterIndex++, fileName)
          bindString(parameterIndex++, displayName)
          bindDouble(parameterIndex++, duration)
          // Encoding through dateTimeAdapter stores the same Long form that the reads decode and
          // that the dateTime >= ? filter compares against.
          bindLong(parameterIndex++, RecordingAdapter.dateTimeAdapter.encode(dateTime))
          bindBytes(parameterIndex++, transcript)
          bindString(parameterIndex++, transcriptionStatus)
          bindLong(parameterIndex++, retryCount)
          bindString(parameterIndex++, noteType)
          bindString(parameterIndex++, textContent)
          bindLong(parameterIndex++, transcriptionProgress)
          bindBoolean(parameterIndex++, shareLinkExists)
          bindLong(parameterIndex++, remoteId)
          bindString(parameterIndex++, speakerNames)
          bindBoolean(parameterIndex++, speakerNamesPendingSync)
          bindString(parameterIndex++, userNotes)
          bindLong(parameterIndex++, userNotesEditedAt)
        }
    // Listeners are told only after the statement has run. Inside a transaction, TransacterImpl
    // holds these notifications until the transaction ends successfully.
    notifyQueries(-850439432) { emit ->
      emit("Recording")
    }
    return result
  }

  /**
   * Both note fields change in one statement, so the text and its edit time cannot be written
   * apart; null for either clears it. An unknown id changes no rows and raises nothing.
   */
  public fun updateUserNotes(
    userNotes: String?,
    userNotesEditedAt: Long?,
    id: Int,
  ): QueryResult<Long> {
    val result = driver.execute(1617840813, """UPDATE Recording SET userNotes = ?, userNotesEditedAt = ? WHERE id = ?""", 3) {
          var parameterIndex = 0
          bindString(parameterIndex++, userNotes)
          bindLong(parameterIndex++, userNotesEditedAt)
          bindLong(parameterIndex++, RecordingAdapter.idAdapter.encode(id))
        }
    notifyQueries(1617840813) { emit ->
      emit("Recording")
    }
    return result
  }

  /**
   * Sets transcribedSeconds and partialReason together, and nulls clear them. insertRecording's
   * column list leaves both out, so this method is what writes them.
   */
  public fun updatePartialTranscript(
    transcribedSeconds: Long?,
    partialReason: String?,
    id: Int,
  ): QueryResult<Long> {
    val result = driver.execute(436582926, """UPDATE Recording SET transcribedSeconds = ?, partialReason = ? WHERE id = ?""", 3) {
          var parameterIndex = 0
          bindLong(parameterIndex++, transcribedSeconds)
          bindString(parameterIndex++, partialReason)
          bindLong(parameterIndex++, RecordingAdapter.idAdapter.encode(id))
        }
    notifyQueries(436582926) { emit ->
      emit("Recording")
    }
    return result
  }

  /**
   * Changes only the names and leaves speakerNamesPendingSync as it is; updateSpeakerNamesPending
   * sets both at once.
   */
  public fun updateSpeakerNames(speakerNames: String?, id: Int): QueryResult<Long> {
    val result = driver.execute(-889797070, """UPDATE Recording SET speakerNames = ? WHERE id = ?""", 2) {
          var parameterIndex = 0
          bindString(parameterIndex++, speakerNames)
          bindLong(parameterIndex++, RecordingAdapter.idAdapter.encode(id))
        }
    notifyQueries(-889797070) { emit ->
      emit("Recording")
    }
    return result
  }

  /**
   * Sets only the pending flag, without touching speakerNames.
   */
  public fun updateSpeakerNamesPendingSync(speakerNamesPendingSync: Boolean, id: Int): QueryResult<Long> {
    val result = driver.execute(1806230336, """UPDATE Recording SET speakerNamesPendingSync = ? WHERE id = ?""", 2) {
          var parameterIndex = 0
          bindBoolean(parameterIndex++, speakerNamesPendingSync)
          bindLong(parameterIndex++, RecordingAdapter.idAdapter.encode(id))
        }
    notifyQueries(1806230336) { emit ->
      emit("Recording")
    }
    return result
  }

  /**
   * The flag is a literal 1 in the same UPDATE, so only two parameters are bound. The new names
   * are never stored without the flag set.
   */
  public fun updateSpeakerNamesPending(speakerNames: String?, id: Int): QueryResult<Long> {
    val result = driver.execute(-1048420603, """UPDATE Recording SET speakerNames = ?, speakerNamesPendingSync = 1 WHERE id = ?""", 2) {
          var parameterIndex = 0
          bindString(parameterIndex++, speakerNames)
          bindLong(parameterIndex++, RecordingAdapter.idAdapter.encode(id))
        }
    notifyQueries(-1048420603) { emit ->
      emit("Recording")
    }
    return result
  }

  /**
   * Moves one row from oldId to newId, both encoded by idAdapter. RecordingInsight and
   * RecordingLabel rows still point at the old value until rekeyRecordingInsights and
   * rekeyRecordingLabels run with the same pair, so all three belong in one transaction.
   */
  public fun rekeyRecording(newId: Int, oldId: Int): QueryResult<Long> {
    val result = driver.execute(-986012603, """UPDATE Recording SET id = ? WHERE id = ?""", 2) {
          var parameterIndex = 0
          bindLong(parameterIndex++, RecordingAdapter.idAdapter.encode(newId))
          bindLong(parameterIndex++, RecordingAdapter.idAdapter.encode(oldId))
        }
    notifyQueries(-986012603) { emit ->
      emit("Recording")
    }
    return result
  }

  /**
   * Takes raw Long ids instead of Int through idAdapter, so callers must pass the values idAdapter
   * stores. For example, rekeying 5 to 20001 moves every insight whose localRecordingId is 5, and
   * only RecordingInsight listeners are notified.
   */
  public fun rekeyRecordingInsights(newId: Long, oldId: Long): QueryResult<Long> {
    val result = driver.execute(-585028800, """UPDATE RecordingInsight SET localRecordingId = ? WHERE localRecordingId = ?""", 2) {
          var parameterIndex = 0
          bindLong(parameterIndex++, newId)
          bindLong(parameterIndex++, oldId)
        }
    notifyQueries(-585028800) { emit ->
      emit("RecordingInsight")
    }
    return result
  }

  /**
   * Same pattern for labels, keyed by recording_id. With no matching rows nothing changes.
   */
  public fun rekeyRecordingLabels(newId: Long, oldId: Long): QueryResult<Long> {
    val result = driver.execute(-1192040284, """UPDATE RecordingLabel SET recording_id = ? WHERE recording_id = ?""", 2) {
          var parameterIndex = 0
          bindLong(parameterIndex++, newId)
          bindLong(parameterIndex++, oldId)
        }
    notifyQueries(-1192040284) { emit ->
      emit("RecordingLabel")
    }
    return result
  }

  /**
   * Deletes all insights of one recording, matched on the raw Long id.
   */
  public fun purgeRecordingInsights(localRecordingId: Long): QueryResult<Long> {
    val result = driver.execute(788595649, """DELETE FROM RecordingInsight WHERE localRecordingId = ?""", 1) {
          var parameterIndex = 0
          bindLong(parameterIndex++, localRecordingId)
        }
    notifyQueries(788595649) { emit ->
      emit("RecordingInsight")
    }
    return result
  }

  /**
   * Deletes every label row for the given recording_id and leaves the Recording row alone.
   */
  public fun purgeRecordingLabels(recording_id: Long): QueryResult<Long> {
    val result = driver.execute(641789285, """DELETE FROM RecordingLabel WHERE recording_id = ?""", 1) {
          var parameterIndex = 0
          bindLong(parameterIndex++, recording_id)
        }
    notifyQueries(641789285) { emit ->
      emit("RecordingLabel")
    }
    return result
  }

  /**
   * The AND remoteId IS NULL guard makes this write-once: the first non-null value sticks and
   * later calls match no row, so setting 42 and then 43 leaves 42. A null value can only reach
   * rows that are already null, so this cannot clear a remote id.
   */
  public fun updateRemoteId(remoteId: Long?, id: Int): QueryResult<Long> {
    val result = driver.execute(221600810, """UPDATE Recording SET remoteId = ? WHERE id = ? AND remoteId IS NULL""", 2) {
          var parameterIndex = 0
          bindLong(parameterIndex++, remoteId)
          bindLong(parameterIndex++, RecordingAdapter.idAdapter.encode(id))
        }
    notifyQueries(221600810) { emit ->
      emit("Recording")
    }
    return result
  }

  /**
   * Changes only displayName; fileName, which the lookups match on, stays as it is.
   */
  public fun updateRecordingDisplayName(displayName: String, id: Int): QueryResult<Long> {
    val result = driver.execute(-1044451739, """UPDATE Recording SET displayName = ? WHERE id = ?""", 2) {
          var parameterIndex = 0
          bindString(parameterIndex++, displayName)
          bindLong(parameterIndex++, RecordingAdapter.idAdapter.encode(id))
        }
    notifyQueries(-1044451739) { emit ->
      emit("Recording")
    }
    return result
  }

  /**
   * Replaces the whole BLOB, and null clears it, unlike the COALESCE form in
   * updateRecordingTranscriptionProgressKeepingTranscript.
   */
  public fun updateRecordingTranscript(transcript: ByteArray?, id: Int): QueryResult<Long> {
    val result = driver.execute(-2095841090, """UPDATE Recording SET transcript = ? WHERE id = ?""", 2) {
          var parameterIndex = 0
          bindBytes(parameterIndex++, transcript)
          bindLong(parameterIndex++, RecordingAdapter.idAdapter.encode(id))
        }
    notifyQueries(-2095841090) { emit ->
      emit("Recording")
    }
    return result
  }

  /**
   * Null clears textContent.
   */
  public fun updateRecordingTextContent(textContent: String?, id: Int): QueryResult<Long> {
    val result = driver.execute(1647960708, """UPDATE Recording SET textContent = ? WHERE id = ?""", 2) {
          var parameterIndex = 0
          bindString(parameterIndex++, textContent)
          bindLong(parameterIndex++, RecordingAdapter.idAdapter.encode(id))
        }
    notifyQueries(1647960708) { emit ->
      emit("Recording")
    }
    return result
  }

  /**
   * The SQL deletes from Recording only, yet RecordingInsight listeners are notified too, so
   * queries observing insights re-run after a recording is removed.
   */
  public fun deleteRecording(id: Int): QueryResult<Long> {
    val result = driver.execute(1864417350, """DELETE FROM Recording WHERE id = ?""", 1) {
          var parameterIndex = 0
          bindLong(parameterIndex++, RecordingAdapter.idAdapter.encode(id))
        }
    notifyQueries(1864417350) { emit ->
      emit("Recording")
      emit("RecordingInsight")
    }
    return result
  }

  /**
   * createArguments builds one placeholder per id, so three ids give (?, ?, ?). The SQL text
   * changes with the count, so execute gets a null identifier and the driver does not cache the
   * statement, while notifyQueries still uses a fixed one.
   */
  public fun deleteMultipleRecordings(id: Collection<Int>): QueryResult<Long> {
    val idIndexes = createArguments(count = id.size)
    val result = driver.execute(null, """DELETE FROM Recording WHERE id IN $idIndexes""", id.size) {
      // Each id is bound at its own position from 0 upward, matching the placeholder order. A
      // duplicate id just repeats a value in the IN list.
      id.forEachIndexed { index, id_ ->
              bindLong(index + 0, RecordingAdapter.idAdapter.encode(id_))
            }
    }
    notifyQueries(-897975267) { emit ->
      emit("Recording")
      emit("RecordingInsight")
    }
    return result
  }

  /**
   * Status is free text. The in-flight queries match exactly 'Analysing', 'Transcribing' and
   * 'Uploading', and the completed count matches 'Completed', so a differently spelled value drops
   * the row from those queries.
   */
  public fun updateTranscriptionStatus(transcriptionStatus: String, id: Int): QueryResult<Long> {
    val result = driver.execute(1383738203, """UPDATE Recording SET transcriptionStatus = ? WHERE id = ?""", 2) {
          var parameterIndex = 0
          bindString(parameterIndex++, transcriptionStatus)
          bindLong(parameterIndex++, RecordingAdapter.idAdapter.encode(id))
        }
    notifyQueries(1383738203) { emit ->
      emit("Recording")
    }
    return result
  }

  /**
   * Sets five columns in one statement, including transcript, so a null transcript clears any
   * stored one.
   */
  public fun updateRecordingTranscriptionProgress(
    fileName: String,
    displayName: String,
    transcript: ByteArray?,
    transcriptionStatus: String,
    transcriptionProgress: Long,
    id: Int,
  ): QueryResult<Long> {
    val result = driver.execute(-1182731561, """
        |UPDATE Recording
        |SET fileName = ?,
        |    displayName = ?,
        |    transcript = ?,
        |    transcriptionStatus = ?,
        |    transcriptionProgress = ?
        |WHERE id = ?
        """.trimMargin(), 6) {
          var parameterIndex = 0
          bindString(parameterIndex++, fileName)
          bindString(parameterIndex++, displayName)
          bindBytes(parameterIndex++, transcript)
          bindString(parameterIndex++, transcriptionStatus)
          bindLong(parameterIndex++, transcriptionProgress)
          bindLong(parameterIndex++, RecordingAdapter.idAdapter.encode(id))
        }
    notifyQueries(-1182731561) { emit ->
      emit("Recording")
    }
    return result
  }

  /**
   * Differs from updateRecordingTranscriptionProgress only in COALESCE(?, transcript): a null
   * transcript keeps the stored BLOB, and a non-null one replaces it. A progress update passing
   * null therefore changes status and progress but keeps an existing transcript.
   */
  public fun updateRecordingTranscriptionProgressKeepingTranscript(
    fileName: String,
    displayName: String,
    transcript: ByteArray?,
    transcriptionStatus: String,
    transcriptionProgress: Long,
    id: Int,
  ): QueryResult<Long> {
    val result = driver.execute(1937662908, """
        |UPDATE Recording
        |SET fileName = ?,
        |    displayName = ?,
        |    transcript = COALESCE(?, transcript),
        |    transcriptionStatus = ?,
        |    transcriptionProgress = ?
        |WHERE id = ?
        """.trimMargin(), 6) {
          var parameterIndex = 0
          bindString(parameterIndex++, fileName)
          bindString(parameterIndex++, displayName)
          bindBytes(parameterIndex++, transcript)
          bindString(parameterIndex++, transcriptionStatus)
          bindLong(parameterIndex++, transcriptionProgress)
          bindLong(parameterIndex++, RecordingAdapter.idAdapter.encode(id))
        }
    notifyQueries(1937662908) { emit ->
      emit("Recording")
    }
    return result
  }

  /**
   * The increment happens inside the statement, with no separate read, so a row with retryCount 2
   * becomes 3. An unknown id changes nothing.
   */
  public fun updateRetryCount(id: Int): QueryResult<Long> {
    val result = driver.execute(300193072, """UPDATE Recording SET retryCount = retryCount + 1 WHERE id = ?""", 1) {
          var parameterIndex = 0
          bindLong(parameterIndex++, RecordingAdapter.idAdapter.encode(id))
        }
    notifyQueries(300193072) { emit ->
      emit("Recording")
    }
    return result
  }

  public fun updateShareLinkExists(shareLinkExists: Boolean, id: Int): QueryResult<Long> {
    val result = driver.execute(405711340, """UPDATE Recording SET shareLinkExists = ? WHERE id = ?""", 2) {
          var parameterIndex = 0
          bindBoolean(parameterIndex++, shareLinkExists)
          bindLong(parameterIndex++, RecordingAdapter.idAdapter.encode(id))
        }
    notifyQueries(405711340) { emit ->
      emit("Recording")
    }
    return result
  }

  /**
   * Sets only the flag; getAudioDeletedState reads it back without loading the transcript.
   */
  public fun updateAudioDeleted(audioDeleted: Boolean, id: Int): QueryResult<Long> {
    val result = driver.execute(-1877252340, """UPDATE Recording SET audioDeleted = ? WHERE id = ?""", 2) {
          var parameterIndex = 0
          bindBoolean(parameterIndex++, audioDeleted)
          bindLong(parameterIndex++, RecordingAdapter.idAdapter.encode(id))
        }
    notifyQueries(-1877252340) { emit ->
      emit("Recording")
    }
    return result
  }

  /**
   * Holds the id and binds it each time execute runs, so a re-run after a notification reads the
   * row afresh. Its listener is registered under the table name Recording, which every write that
   * emits Recording triggers.
   */
  private inner class GetRecordingQuery<out T : Any>(
    public val id: Int,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * addListener and removeListener must use the same table name, or a listener added here could
     * not be removed.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("Recording", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Recording", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1412861819,
        """SELECT Recording.id, Recording.fileName, Recording.displayName, Recording.duration, Recording.dateTime, Recording.transcript, Recording.transcriptionStatus, Recording.retryCount, Recording.noteType, Recording.textContent, Recording.transcriptionProgress, Recording.shareLinkExists, Recording.remoteId, Recording.audioDeleted, Recording.linkedAccountId, Recording.speakerNames, Recording.speakerNamesPendingSync, Recording.userNotes, Recording.userNotesEditedAt, Recording.transcribedSeconds, Recording.partialReason FROM Recording WHERE id = ?""",
        mapper, 1) {
      bindLong(0, RecordingAdapter.idAdapter.encode(id))
    }

    override fun toString(): String = "Recording.sq:getRecording"
  }

  /**
   * Same shape as GetRecordingQuery but keyed by fileName, which is bound unchanged.
   */
  private inner class GetRecordingByFileNameQuery<out T : Any>(
    public val fileName: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Recording", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Recording", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(968457593,
        """SELECT Recording.id, Recording.fileName, Recording.displayName, Recording.duration, Recording.dateTime, Recording.transcript, Recording.transcriptionStatus, Recording.retryCount, Recording.noteType, Recording.textContent, Recording.transcriptionProgress, Recording.shareLinkExists, Recording.remoteId, Recording.audioDeleted, Recording.linkedAccountId, Recording.speakerNames, Recording.speakerNamesPendingSync, Recording.userNotes, Recording.userNotesEditedAt, Recording.transcribedSeconds, Recording.partialReason FROM Recording WHERE fileName = ? LIMIT 1""",
        mapper, 1) {
      bindString(0, fileName)
    }

    override fun toString(): String = "Recording.sq:getRecordingByFileName"
  }

  /**
   * Returns only the id of the first match. It listens on Recording like the others, so a fileName
   * change made through updateRecordingTranscriptionProgress can change its result.
   */
  private inner class GetRecordingIdByFileNameQuery<out T : Any>(
    public val fileName: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Recording", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Recording", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1089341900, """SELECT id FROM Recording WHERE fileName = ? LIMIT 1""",
        mapper, 1) {
      bindString(0, fileName)
    }

    override fun toString(): String = "Recording.sq:getRecordingIdByFileName"
  }

  /**
   * Binds the id through idAdapter, the same encoding the writes use, so lookups match stored
   * keys.
   */
  private inner class GetRecordingIdentityQuery<out T : Any>(
    public val id: Int,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Recording", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Recording", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(819706201, "SELECT id, fileName, remoteId FROM Recording WHERE id = ?",
        mapper, 1) {
      bindLong(0, RecordingAdapter.idAdapter.encode(id))
    }

    override fun toString(): String = "Recording.sq:getRecordingIdentity"
  }

  /**
   * The outer parentheses around the status test make dateTime >= ? apply to both branches.
   * Without them, Analysing and Transcribing rows of any age would pass. The bound value is
   * dateTimeAdapter's Long, so the comparison runs on the stored form.
   */
  private inner class GetRecentInFlightRecordingIdsQuery<out T : Any>(
    public val dateTime: LocalDateTime,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Recording", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Recording", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1921195085, """
    |SELECT id FROM Recording
    |WHERE (transcriptionStatus IN ('Analysing', 'Transcribing')
    |   OR (transcriptionStatus = 'Uploading' AND remoteId IS NOT NULL))
    |  AND dateTime >= ?
    |ORDER BY dateTime DESC
    |LIMIT 20
    """.trimMargin(), mapper, 1) {
      bindLong(0, RecordingAdapter.dateTimeAdapter.encode(dateTime))
    }

    override fun toString(): String = "Recording.sq:getRecentInFlightRecordingIds"
  }

  /**
   * Yields one Boolean per matching row. With no matching id there is no row, so executeAsOne
   * throws where executeAsOneOrNull returns null.
   */
  private inner class GetAudioDeletedStateQuery<out T : Any>(
    public val id: Int,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Recording", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Recording", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2071302776, "SELECT audioDeleted FROM Recording WHERE id = ?", mapper,
        1) {
      bindLong(0, RecordingAdapter.idAdapter.encode(id))
    }

    override fun toString(): String = "Recording.sq:getAudioDeletedState"
  }

  /**
   * EXISTS always returns exactly one row, 0 or 1, so the !! on getBoolean holds even on an empty
   * table. The comparison is strict: if the largest id is 20000, calling with 20000 returns false.
   */
  private inner class HasRecordingAboveThresholdQuery<out T : Any>(
    public val id: Int,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Recording", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Recording", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1966450203, "SELECT EXISTS(SELECT 1 FROM Recording WHERE id > ?)",
        mapper, 1) {
      bindLong(0, RecordingAdapter.idAdapter.encode(id))
    }

    override fun toString(): String = "Recording.sq:hasRecordingAboveThreshold"
  }
}
