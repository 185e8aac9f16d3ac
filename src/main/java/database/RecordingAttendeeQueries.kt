/*
 * Reads and writes attendee rows tied to recordings through a SqlDriver, and looks up which
 * recording ids exist or are synced. Read methods return Query objects whose SQL runs only when
 * execute is called. Those objects register listeners on a table name: "RecordingAttendee" for
 * attendee reads, "Recording" for id lookups. Every write executes its statement first and then
 * calls notifyQueries for "RecordingAttendee", so listening attendee queries re-run and see the
 * change. Recording ids are Int in Kotlin but bound and read as Long through
 * RecordingAdapter.idAdapter.
 */
package database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

@Suppress("RedundantVisibilityModifier", "UnnecessaryInheritDoc", "UnnecessaryOptInAnnotation")
public class RecordingAttendeeQueries(
  driver: SqlDriver,
  private val RecordingAdapter: Recording.Adapter,
) : TransacterImpl(driver) {
  /**
   * The mapper receives the eight columns in SELECT order. The non-null columns are read with !!,
   * while name and photoUrl may be null. Rows come back ordered by position.
   */
  public fun <T : Any> selectForRecording(localRecordingId: Long, mapper: (
    localRecordingId: Long,
    email: String,
    name: String?,
    role: String,
    isSelf: Boolean,
    position: Long,
    photoUrl: String?,
    syncedAt: Long,
  ) -> T): Query<T> = SelectForRecordingQuery(localRecordingId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getBoolean(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getLong(7)!!
    )
  }

  /**
   * Uses the RecordingAttendee constructor as the mapper, so each row becomes one
   * RecordingAttendee in column order.
   */
  public fun selectForRecording(localRecordingId: Long): Query<RecordingAttendee> =
      selectForRecording(localRecordingId, ::RecordingAttendee)

  /**
   * Same mapping as selectForRecording but for several recordings at once. The SQL has no ORDER
   * BY, so row order is left to the database.
   */
  public fun <T : Any> selectForRecordings(localRecordingId: Collection<Long>, mapper: (
    localRecordingId: Long,
    email: String,
    name: String?,
    role: String,
    isSelf: Boolean,
    position: Long,
    photoUrl: String?,
    syncedAt: Long,
  ) -> T): Query<T> = SelectForRecordingsQuery(localRecordingId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getBoolean(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getLong(7)!!
    )
  }

  public fun selectForRecordings(localRecordingId: Collection<Long>): Query<RecordingAttendee> =
      selectForRecordings(localRecordingId, ::RecordingAttendee)

  /**
   * Returns the subset of the given ids that have a Recording row. Each id is encoded to Long for
   * binding and decoded back to Int from column 0.
   */
  public fun existingRecordingIds(id: Collection<Int>): Query<Int> = ExistingRecordingIdsQuery(id)
      { cursor ->
    RecordingAdapter.idAdapter.decode(cursor.getLong(0)!!)
  }

  /**
   * Like existingRecordingIds, but keeps only recordings whose remoteId is set.
   */
  public fun syncedRecordingIds(id: Collection<Int>): Query<Int> = SyncedRecordingIdsQuery(id) {
      cursor ->
    RecordingAdapter.idAdapter.decode(cursor.getLong(0)!!)
  }

  public fun insert(
    localRecordingId: Long,
    email: String,
    name: String?,
    role: String,
    isSelf: Boolean,
    position: Long,
    photoUrl: String?,
    syncedAt: Long,
  ): QueryResult<Long> {
    // With INSERT OR REPLACE, a row that conflicts with a uniqueness constraint is deleted and the
    // new row stored, so inserting the same attendee again overwrites it. The fixed identifier
    // lets the driver reuse the prepared statement. Bind indexes are 0-based and follow the
    // placeholder order.
    val result = driver.execute(-1414346413,
        """
        |INSERT OR REPLACE INTO RecordingAttendee(localRecordingId, email, name, role, isSelf, position, photoUrl, syncedAt)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          bindLong(0, localRecordingId)
          bindString(1, email)
          bindString(2, name)
          bindString(3, role)
          bindBoolean(4, isSelf)
          bindLong(5, position)
          bindString(6, photoUrl)
          bindLong(7, syncedAt)
        }
    // Runs after the write so that listeners on "RecordingAttendee" re-query data that already
    // includes the new row.
    notifyQueries(-1414346413) { emit ->
      emit("RecordingAttendee")
    }
    return result
  }

  public fun deleteForRecordings(localRecordingId: Collection<Long>): QueryResult<Long> {
    // Builds one placeholder per id. For example, three ids give a parenthesised list of three
    // placeholders, and the loop below binds index 0, 1 and 2.
    val localRecordingIdIndexes = createArguments(count = localRecordingId.size)
    // The identifier is null because the SQL text changes with the collection size, so one cached
    // statement cannot cover every size.
    val result = driver.execute(null, """DELETE FROM RecordingAttendee WHERE localRecordingId IN $localRecordingIdIndexes""", localRecordingId.size) {
      localRecordingId.forEachIndexed { index, localRecordingId_ ->
        bindLong(index, localRecordingId_)
      }
    }
    notifyQueries(-1749189114) { emit ->
      emit("RecordingAttendee")
    }
    return result
  }

  /**
   * Sets photoUrl on every attendee row, across all recordings, whose email matches value ignoring
   * case through lower(). A null photoUrl clears the field.
   */
  public fun updatePhoto(photoUrl: String?, value: String?): QueryResult<Long> {
    val result = driver.execute(1205154959,
        """UPDATE RecordingAttendee SET photoUrl = ? WHERE lower(email) = lower(?)""", 2) {
          bindString(0, photoUrl)
          bindString(1, value)
        }
    notifyQueries(1205154959) { emit ->
      emit("RecordingAttendee")
    }
    return result
  }

  /**
   * Moves all attendees of oldId to newId. newId is bound first because the SET placeholder comes
   * before the WHERE placeholder.
   */
  public fun rekeyRecordingAttendees(newId: Long, oldId: Long): QueryResult<Long> {
    val result = driver.execute(-948744934,
        """UPDATE RecordingAttendee SET localRecordingId = ? WHERE localRecordingId = ?""", 2) {
          bindLong(0, newId)
          bindLong(1, oldId)
        }
    notifyQueries(-948744934) { emit ->
      emit("RecordingAttendee")
    }
    return result
  }

  /**
   * Removes attendees of a single recording. deleteForRecordings does the same for a collection of
   * recordings.
   */
  public fun purgeRecordingAttendees(localRecordingId: Long): QueryResult<Long> {
    val result = driver.execute(-1316059975,
        """DELETE FROM RecordingAttendee WHERE localRecordingId = ?""", 1) {
          bindLong(0, localRecordingId)
        }
    notifyQueries(-1316059975) { emit ->
      emit("RecordingAttendee")
    }
    return result
  }

  /**
   * Inner class, so it shares the outer driver. Listening on "RecordingAttendee" makes each write
   * method above trigger a re-run.
   */
  private inner class SelectForRecordingQuery<out T : Any>(
    public val localRecordingId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RecordingAttendee", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RecordingAttendee", listener = listener)
    }

    /**
     * Fixed SQL text, so a cached identifier is passed, unlike the IN-list queries.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2065842654,
        """SELECT RecordingAttendee.localRecordingId, RecordingAttendee.email, RecordingAttendee.name, RecordingAttendee.role, RecordingAttendee.isSelf, RecordingAttendee.position, RecordingAttendee.photoUrl, RecordingAttendee.syncedAt FROM RecordingAttendee WHERE localRecordingId = ? ORDER BY position""", mapper, 1) {
      bindLong(0, localRecordingId)
    }

    override fun toString(): String = "RecordingAttendee.sq:selectForRecording"
  }

  private inner class SelectForRecordingsQuery<out T : Any>(
    public val localRecordingId: Collection<Long>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RecordingAttendee", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RecordingAttendee", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      // Built on each execute, so the placeholder count always matches the collection captured
      // when the query was created.
      val localRecordingIdIndexes = createArguments(count = localRecordingId.size)
      return driver.executeQuery(null, """SELECT RecordingAttendee.localRecordingId, RecordingAttendee.email, RecordingAttendee.name, RecordingAttendee.role, RecordingAttendee.isSelf, RecordingAttendee.position, RecordingAttendee.photoUrl, RecordingAttendee.syncedAt FROM RecordingAttendee WHERE localRecordingId IN $localRecordingIdIndexes""", mapper, localRecordingId.size) {
        localRecordingId.forEachIndexed { index, localRecordingId_ ->
          bindLong(index, localRecordingId_)
        }
      }
    }

    override fun toString(): String = "RecordingAttendee.sq:selectForRecordings"
  }

  private inner class ExistingRecordingIdsQuery<out T : Any>(
    public val id: Collection<Int>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on "Recording", not "RecordingAttendee", so none of the writes in this class notify
     * these id queries.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Recording", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Recording", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      val idIndexes = createArguments(count = id.size)
      // Each Int id goes through idAdapter.encode, so the bound values match the stored Long form.
      return driver.executeQuery(null, """SELECT id FROM Recording WHERE id IN $idIndexes""", mapper, id.size) {
      id.forEachIndexed { index, id_ ->
        bindLong(index, RecordingAdapter.idAdapter.encode(id_))
      }
      }
    }

    override fun toString(): String = "RecordingAttendee.sq:existingRecordingIds"
  }

  private inner class SyncedRecordingIdsQuery<out T : Any>(
    public val id: Collection<Int>,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("Recording", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("Recording", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> {
      val idIndexes = createArguments(count = id.size)
      // The remoteId filter is the only difference from ExistingRecordingIdsQuery.
      return driver.executeQuery(null, """SELECT id FROM Recording WHERE id IN $idIndexes AND remoteId IS NOT NULL""", mapper, id.size) {
      id.forEachIndexed { index, id_ ->
        bindLong(index, RecordingAdapter.idAdapter.encode(id_))
      }
      }
    }

    override fun toString(): String = "RecordingAttendee.sq:syncedRecordingIds"
  }
}
