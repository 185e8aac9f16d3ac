/*
 * Reads and writes rows of the NoteDraft table through a SqlDriver, turning each selected row into
 * a caller-chosen type or a NoteDraft. Read methods return Query objects that run their SQL only
 * when executed and that register listeners on the "NoteDraft" table, while each write method runs
 * one statement and then calls notifyQueries for that same table. That shared table name is the
 * link: any insert, update or delete here makes every live query from this class re-run. Queries
 * on recordingId switch between "IS" and "=" so that a null id matches rows whose recordingId is
 * null.
 */
package database

import androidx.compose.runtime.internal.StabilityInferred
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

@StabilityInferred(parameters = 0)
class NoteDraftQueries(
    driver: SqlDriver,
) : TransacterImpl(driver) {
    /**
     * Columns are read by position 0 to 9 in the order of the SELECT list; fileName, notes, state,
     * createdAt and updatedAt are forced non-null with !!, so a row holding null in any of them
     * throws when mapped.
     */
    public fun <T : Any> getByFileName(fileName: kotlin.String, mapper: (
      fileName: kotlin.String,
      recordingId: kotlin.Long?,
      title: kotlin.String?,
      titleSource: kotlin.String?,
      notes: kotlin.String,
      calendarEventId: kotlin.String?,
      folderIds: kotlin.String?,
      state: kotlin.String,
      createdAt: kotlin.Long,
      updatedAt: kotlin.Long,
    ) -> T): Query<T> = GetByFileNameQuery(fileName) { cursor ->
      mapper(
        cursor.getString(0)!!,
        cursor.getLong(1),
        cursor.getString(2),
        cursor.getString(3),
        cursor.getString(4)!!,
        cursor.getString(5),
        cursor.getString(6),
        cursor.getString(7)!!,
        cursor.getLong(8)!!,
        cursor.getLong(9)!!
      )
    }

    /**
     * Uses the NoteDraft constructor as the mapper, whose parameter order must match the ten
     * columns read above.
     */
    public fun getByFileName(fileName: kotlin.String): Query<NoteDraft> = getByFileName(fileName,
        ::NoteDraft)

    /**
     * A null recordingId is allowed and returns the drafts that have no recording, because the
     * query then uses "IS ?" rather than "= ?", which in SQL never matches null.
     */
    public fun <T : Any> getByRecordingId(recordingId: kotlin.Long?, mapper: (
      fileName: kotlin.String,
      recordingId: kotlin.Long?,
      title: kotlin.String?,
      titleSource: kotlin.String?,
      notes: kotlin.String,
      calendarEventId: kotlin.String?,
      folderIds: kotlin.String?,
      state: kotlin.String,
      createdAt: kotlin.Long,
      updatedAt: kotlin.Long,
    ) -> T): Query<T> = GetByRecordingIdQuery(recordingId) { cursor ->
      mapper(
        cursor.getString(0)!!,
        cursor.getLong(1),
        cursor.getString(2),
        cursor.getString(3),
        cursor.getString(4)!!,
        cursor.getString(5),
        cursor.getString(6),
        cursor.getString(7)!!,
        cursor.getLong(8)!!,
        cursor.getLong(9)!!
      )
    }

    public fun getByRecordingId(recordingId: kotlin.Long?): Query<NoteDraft> =
        getByRecordingId(recordingId, ::NoteDraft)

    /**
     * Only the literal state 'pending_sync' is selected, oldest createdAt first; the table name
     * passed to Query is what ties it to the notifications sent by the write methods.
     */
    public fun <T : Any> getPendingSync(mapper: (
      fileName: kotlin.String,
      recordingId: kotlin.Long?,
      title: kotlin.String?,
      titleSource: kotlin.String?,
      notes: kotlin.String,
      calendarEventId: kotlin.String?,
      folderIds: kotlin.String?,
      state: kotlin.String,
      createdAt: kotlin.Long,
      updatedAt: kotlin.Long,
    ) -> T): Query<T> = Query(112268090, arrayOf("NoteDraft"), driver, "NoteDraft.sq",
        "getPendingSync",
        """SELECT NoteDraft.fileName, NoteDraft.recordingId, NoteDraft.title, NoteDraft.titleSource, NoteDraft.notes, NoteDraft.calendarEventId, NoteDraft.folderIds, NoteDraft.state, NoteDraft.createdAt, NoteDraft.updatedAt FROM NoteDraft WHERE state = 'pending_sync' ORDER BY createdAt ASC""") { cursor ->
      mapper(
        cursor.getString(0)!!,
        cursor.getLong(1),
        cursor.getString(2),
        cursor.getString(3),
        cursor.getString(4)!!,
        cursor.getString(5),
        cursor.getString(6),
        cursor.getString(7)!!,
        cursor.getLong(8)!!,
        cursor.getLong(9)!!
      )
    }

    public fun getPendingSync(): Query<NoteDraft> = getPendingSync(::NoteDraft)

    /**
     * Gives the same ordering as getPendingSync, so getByState("pending_sync") yields the same
     * rows in the same order.
     */
    public fun <T : Any> getByState(state: kotlin.String, mapper: (
      fileName: kotlin.String,
      recordingId: kotlin.Long?,
      title: kotlin.String?,
      titleSource: kotlin.String?,
      notes: kotlin.String,
      calendarEventId: kotlin.String?,
      folderIds: kotlin.String?,
      state: kotlin.String,
      createdAt: kotlin.Long,
      updatedAt: kotlin.Long,
    ) -> T): Query<T> = GetByStateQuery(state) { cursor ->
      mapper(
        cursor.getString(0)!!,
        cursor.getLong(1),
        cursor.getString(2),
        cursor.getString(3),
        cursor.getString(4)!!,
        cursor.getString(5),
        cursor.getString(6),
        cursor.getString(7)!!,
        cursor.getLong(8)!!,
        cursor.getLong(9)!!
      )
    }

    public fun getByState(state: kotlin.String): Query<NoteDraft> = getByState(state, ::NoteDraft)

    /**
     * With OR REPLACE, a row that conflicts on a uniqueness constraint is removed and replaced
     * whole, so every column, createdAt included, takes the passed value; a caller keeping an
     * earlier createdAt has to supply it again.
     */
    public fun upsertDraft(
      fileName: kotlin.String,
      recordingId: kotlin.Long?,
      title: kotlin.String?,
      titleSource: kotlin.String?,
      notes: kotlin.String,
      calendarEventId: kotlin.String?,
      folderIds: kotlin.String?,
      state: kotlin.String,
      createdAt: kotlin.Long,
      updatedAt: kotlin.Long,
    ): QueryResult<kotlin.Long> {
      val result = driver.execute(1257951956,
          """
          |INSERT OR REPLACE INTO NoteDraft (fileName, recordingId, title, titleSource, notes, calendarEventId, folderIds, state, createdAt, updatedAt)
          |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
          """.trimMargin(), 10) {
            // Bind indexes start at 0 and follow the column list of the INSERT, one for each of
            // the ten placeholders; nullable values bind as SQL null.
            bindString(0, fileName)
            bindLong(1, recordingId)
            bindString(2, title)
            bindString(3, titleSource)
            bindString(4, notes)
            bindString(5, calendarEventId)
            bindString(6, folderIds)
            bindString(7, state)
            bindLong(8, createdAt)
            bindLong(9, updatedAt)
          }
      // Runs after the statement so that listening queries re-read the table and see the new row.
      notifyQueries(1257951956) { emit ->
        emit("NoteDraft")
      }
      // The driver's result carries the count of affected rows.
      return result
    }

    /**
     * Changes only notes and updatedAt; when no row has this fileName the update touches nothing,
     * returns a count of zero and does not create a draft.
     */
    public fun updateNotes(
      notes: kotlin.String,
      updatedAt: kotlin.Long,
      fileName: kotlin.String,
    ): QueryResult<kotlin.Long> {
      val result = driver.execute(1278425242,
          """UPDATE NoteDraft SET notes = ?, updatedAt = ? WHERE fileName = ?""", 3) {
            bindString(0, notes)
            bindLong(1, updatedAt)
            bindString(2, fileName)
          }
      notifyQueries(1278425242) { emit ->
        emit("NoteDraft")
      }
      return result
    }

    /**
     * State is a free-form string; writing 'pending_sync' here is what makes a draft show up in
     * getPendingSync.
     */
    public fun markState(
      state: kotlin.String,
      updatedAt: kotlin.Long,
      fileName: kotlin.String,
    ): QueryResult<kotlin.Long> {
      val result = driver.execute(472769382,
          """UPDATE NoteDraft SET state = ?, updatedAt = ? WHERE fileName = ?""", 3) {
            bindString(0, state)
            bindLong(1, updatedAt)
            bindString(2, fileName)
          }
      notifyQueries(472769382) { emit ->
        emit("NoteDraft")
      }
      return result
    }

    /**
     * Unlike updateNotes and markState, this leaves updatedAt unchanged.
     */
    public fun setRecordingId(recordingId: kotlin.Long?, fileName: kotlin.String):
        QueryResult<kotlin.Long> {
      val result = driver.execute(-1446256440,
          """UPDATE NoteDraft SET recordingId = ? WHERE fileName = ?""", 2) {
            bindLong(0, recordingId)
            bindString(1, fileName)
          }
      notifyQueries(-1446256440) { emit ->
        emit("NoteDraft")
      }
      return result
    }

    public fun deleteByRecordingId(recordingId: kotlin.Long?): QueryResult<kotlin.Long> {
      // The SQL text depends on whether recordingId is null, so no fixed statement identifier is
      // passed; with null, every draft lacking a recording is deleted.
      val result = driver.execute(null,
          """DELETE FROM NoteDraft WHERE recordingId ${ if (recordingId == null) "IS" else "=" } ?""",
          1) {
            bindLong(0, recordingId)
          }
      // Still notifies with a fixed identifier and the "NoteDraft" table, so listeners refresh
      // whichever SQL text ran.
      notifyQueries(-510308020) { emit ->
        emit("NoteDraft")
      }
      return result
    }

    /**
     * Removes only rows whose fileName equals the argument exactly; a missing name gives a count
     * of zero.
     */
    public fun deleteByFileName(fileName: kotlin.String): QueryResult<kotlin.Long> {
      val result = driver.execute(1574395847, """DELETE FROM NoteDraft WHERE fileName = ?""", 1) {
            bindString(0, fileName)
          }
      notifyQueries(1574395847) { emit ->
        emit("NoteDraft")
      }
      return result
    }

    /**
     * Moves every draft linked to oldId onto newId, for example all rows with recordingId 5 become
     * 9 for (9, 5); a null oldId picks the drafts without a recording and a null newId clears the
     * link.
     */
    public fun rekeyDraftRecording(newId: kotlin.Long?, oldId: kotlin.Long?): QueryResult<kotlin.Long>
        {
      val result = driver.execute(null,
          """UPDATE NoteDraft SET recordingId = ? WHERE recordingId ${ if (oldId == null) "IS" else "=" } ?""",
          2) {
            // Placeholder order is SET first, then WHERE, so newId must be bound at index 0 and
            // oldId at index 1.
            bindLong(0, newId)
            bindLong(1, oldId)
          }
      notifyQueries(2020555486) { emit ->
        emit("NoteDraft")
      }
      return result
    }

    /**
     * Holds fileName so each execution binds the same value; being an inner class it shares the
     * outer driver.
     */
    private inner class GetByFileNameQuery<out T : Any>(
      public val fileName: kotlin.String,
      mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
      /**
       * Listening on the whole table means any write here, not only ones to this fileName,
       * triggers a re-run.
       */
      override fun addListener(listener: Listener) {
        driver.addListener("NoteDraft", listener = listener)
      }

      override fun removeListener(listener: Listener) {
        driver.removeListener("NoteDraft", listener = listener)
      }

      /**
       * The selected column order is what the positional reads in getByFileName rely on.
       */
      override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
          driver.executeQuery(1161749558,
          """SELECT NoteDraft.fileName, NoteDraft.recordingId, NoteDraft.title, NoteDraft.titleSource, NoteDraft.notes, NoteDraft.calendarEventId, NoteDraft.folderIds, NoteDraft.state, NoteDraft.createdAt, NoteDraft.updatedAt FROM NoteDraft WHERE fileName = ?""",
          mapper, 1) {
        bindString(0, fileName)
      }

      override fun toString(): String = "NoteDraft.sq:getByFileName"
    }

    /**
     * Keeps recordingId so the IS or = choice is made each time execute runs.
     */
    private inner class GetByRecordingIdQuery<out T : Any>(
      public val recordingId: kotlin.Long?,
      mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
      override fun addListener(listener: Listener) {
        driver.addListener("NoteDraft", listener = listener)
      }

      override fun removeListener(listener: Listener) {
        driver.removeListener("NoteDraft", listener = listener)
      }

      /**
       * A null identifier is passed because the statement text varies with recordingId.
       */
      override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
          driver.executeQuery(null,
          """SELECT NoteDraft.fileName, NoteDraft.recordingId, NoteDraft.title, NoteDraft.titleSource, NoteDraft.notes, NoteDraft.calendarEventId, NoteDraft.folderIds, NoteDraft.state, NoteDraft.createdAt, NoteDraft.updatedAt FROM NoteDraft WHERE recordingId ${ if (recordingId == null) "IS" else "=" } ?""",
          mapper, 1) {
        bindLong(0, recordingId)
      }

      override fun toString(): String = "NoteDraft.sq:getByRecordingId"
    }

    private inner class GetByStateQuery<out T : Any>(
      public val state: kotlin.String,
      mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
      override fun addListener(listener: Listener) {
        driver.addListener("NoteDraft", listener = listener)
      }

      override fun removeListener(listener: Listener) {
        driver.removeListener("NoteDraft", listener = listener)
      }

      /**
       * Binds the state each run; ORDER BY createdAt ASC keeps results oldest first.
       */
      override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
          driver.executeQuery(-1764099870,
          """SELECT NoteDraft.fileName, NoteDraft.recordingId, NoteDraft.title, NoteDraft.titleSource, NoteDraft.notes, NoteDraft.calendarEventId, NoteDraft.folderIds, NoteDraft.state, NoteDraft.createdAt, NoteDraft.updatedAt FROM NoteDraft WHERE state = ? ORDER BY createdAt ASC""",
          mapper, 1) {
        bindString(0, state)
      }

      /**
       * Label returned for debugging, naming the source file and query.
       */
      override fun toString(): String = "NoteDraft.sq:getByState"
    }
}
