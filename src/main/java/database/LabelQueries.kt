/*
 * Wraps the SQL for labels and their links to recordings in typed calls on one SqlDriver. Each
 * read method returns a Query that runs its SQL on execution and maps every cursor row, either
 * through a caller's mapper or into a default row class. Reads with arguments use private inner
 * query classes, which bind those arguments and register listeners on the tables they read. Each
 * write method runs its statement and then notifies listeners of the one table it changed, so live
 * queries on that table run again. deleteLabel's SQL touches only Label, and
 * deleteRecordingLinksForLabel clears that label's RecordingLabel rows as a separate call.
 */
package database

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * TransacterImpl supplies the transaction support and the notifyQueries call, and the driver
 * passed in is shared by every query and statement below.
 */
public class LabelQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Rows come newest first by created_at, and each column is read with !! because the mapper's
   * parameters are non-null. The Query listens to Label only.
   */
  public fun <T : Any> getAllLabels(mapper: (
    id: Long,
    name: String,
    created_at: Long,
  ) -> T): Query<T> = Query(-831492595, arrayOf("Label"), driver, "Label.sq", "getAllLabels",
      """
      |SELECT Label.id, Label.name, Label.created_at
      |FROM Label
      |ORDER BY created_at DESC
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!
    )
  }

  /**
   * The default mapper builds a Label from the three columns in the order the SELECT lists them.
   */
  public fun getAllLabels(): Query<Label> = getAllLabels { id, name, created_at ->
    Label(
      id,
      name,
      created_at
    )
  }

  /**
   * Joins through RecordingLabel, so a recording with no links gives an empty result. The query
   * re-runs when either Label or RecordingLabel changes.
   */
  public fun <T : Any> getRecordingLabels(recording_id: Long, mapper: (
    id: Long,
    name: String,
    created_at: Long,
  ) -> T): Query<T> = GetRecordingLabelsQuery(recording_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!
    )
  }

  public fun getRecordingLabels(recording_id: Long): Query<Label> = getRecordingLabels(recording_id)
      { id, name, created_at ->
    Label(
      id,
      name,
      created_at
    )
  }

  /**
   * SELECT EXISTS always gives exactly one row holding 0 or 1, so the getBoolean call never meets
   * an empty cursor. For example, a pair with no link gives false.
   */
  public fun isLabelAssignedToRecording(recording_id: Long, label_id: Long): Query<Boolean> =
      IsLabelAssignedToRecordingQuery(recording_id, label_id) { cursor ->
    cursor.getBoolean(0)!!
  }

  /**
   * The LEFT JOINs keep labels that have no links, and COUNT(Recording.id) skips the NULL ids
   * those joins produce. A label with no recordings therefore gets 0, not 1. Names sort without
   * regard to case, so "apple" comes before "Banana".
   */
  public fun <T : Any> getFoldersWithCounts(mapper: (
    id: Long,
    name: String,
    created_at: Long,
    noteCount: Long,
  ) -> T): Query<T> = Query(1067165020, arrayOf("Label", "Recording", "RecordingLabel"), driver,
      "Label.sq", "getFoldersWithCounts",
      """
      |SELECT Label.id, Label.name, Label.created_at, COUNT(Recording.id) AS noteCount
      |FROM Label
      |LEFT JOIN RecordingLabel ON RecordingLabel.label_id = Label.id
      |LEFT JOIN Recording ON Recording.id = RecordingLabel.recording_id
      |GROUP BY Label.id
      |ORDER BY Label.name COLLATE NOCASE
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!
    )
  }

  public fun getFoldersWithCounts(): Query<GetFoldersWithCounts> = getFoldersWithCounts { id, name,
      created_at, noteCount ->
    GetFoldersWithCounts(
      id,
      name,
      created_at,
      noteCount
    )
  }

  /**
   * The inner join to Recording drops links whose recording row is missing. That is why this query
   * also listens to Recording.
   */
  public fun getRecordingIdsInFolder(label_id: Long): Query<Long> = GetRecordingIdsInFolderQuery(label_id) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * The inner join drops links whose label row is missing. There is no ORDER BY, so row order is
   * whatever SQLite returns.
   */
  public fun <T : Any> getAllRecordingLabelPairs(mapper: (
    recording_id: Long,
    label_id: Long,
    label_name: String,
    label_created_at: Long,
  ) -> T): Query<T> = Query(-302457912, arrayOf("RecordingLabel", "Label"), driver, "Label.sq",
      "getAllRecordingLabelPairs",
      """
      |SELECT RecordingLabel.recording_id, Label.id, Label.name, Label.created_at
      |FROM RecordingLabel
      |JOIN Label ON Label.id = RecordingLabel.label_id
      """.trimMargin() ) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!
    )
  }

  public fun getAllRecordingLabelPairs(): Query<GetAllRecordingLabelPairs> =
      getAllRecordingLabelPairs { recording_id, label_id, label_name, label_created_at ->
    GetAllRecordingLabelPairs(
      recording_id,
      label_id,
      label_name,
      label_created_at
    )
  }

  /**
   * An id that matches no row gives an empty result rather than an error.
   */
  public fun <T : Any> getLabelById(id: Long, mapper: (
    id: Long,
    name: String,
    created_at: Long,
  ) -> T): Query<T> = GetLabelByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!
    )
  }

  public fun getLabelById(id: Long): Query<Label> = getLabelById(id) { id_, name, created_at ->
    Label(
      id_,
      name,
      created_at
    )
  }

  /**
   * last_insert_rowid() is tracked per connection, so this must run on the same connection right
   * after insertLabel. Being an ExecutableQuery, it registers no listeners.
   */
  public fun lastInsertedId(): ExecutableQuery<Long> = Query(-894000500, driver, "Label.sq",
      "lastInsertedId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * The nullable id is bound exactly as given. With OR REPLACE, a row that conflicts on a
   * constraint is deleted and this row is inserted in its place.
   */
  public fun insertLabel(
    id: Long?,
    name: String,
    created_at: Long,
  ): QueryResult<Long> {
    val result = driver.execute(-265363560, """
        |INSERT OR REPLACE
        |INTO Label(id, name, created_at)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          // Bind indexes start at 0 and follow the order of the ? marks, so reordering these calls
          // would swap the values.
          var parameterIndex = 0
          bindLong(parameterIndex++, id)
          bindString(parameterIndex++, name)
          bindLong(parameterIndex++, created_at)
        }
    // Runs only after the execute call has returned, which tells every Query listening on Label to
    // run again.
    notifyQueries(-265363560) { emit ->
      emit("Label")
    }
    return result
  }

  /**
   * Only name changes, and created_at is kept. An id that matches no row changes nothing.
   */
  public fun updateLabel(name: String, id: Long): QueryResult<Long> {
    val result = driver.execute(-735661176, """
        |UPDATE Label
        |SET name = ?
        |WHERE id = ?
        """.trimMargin(), 2) {
          var parameterIndex = 0
          bindString(parameterIndex++, name)
          bindLong(parameterIndex++, id)
        }
    notifyQueries(-735661176) { emit ->
      emit("Label")
    }
    return result
  }

  /**
   * Only Label listeners are notified, so queries that listen only on RecordingLabel, such as
   * isLabelAssignedToRecording, are not re-run by this call.
   */
  public fun deleteLabel(id: Long): QueryResult<Long> {
    val result = driver.execute(-1284037658, """
        |DELETE FROM Label
        |WHERE id = ?
        """.trimMargin(), 1) {
          var parameterIndex = 0
          bindLong(parameterIndex++, id)
        }
    notifyQueries(-1284037658) { emit ->
      emit("Label")
    }
    return result
  }

  /**
   * The statement lists only recording_id and label_id. With OR REPLACE, a row that conflicts on a
   * constraint is replaced instead of raising an error.
   */
  public fun assignLabelToRecording(recording_id: Long, label_id: Long): QueryResult<Long> {
    val result = driver.execute(2086655284, """
        |INSERT OR REPLACE
        |INTO RecordingLabel(recording_id, label_id)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
          var parameterIndex = 0
          bindLong(parameterIndex++, recording_id)
          bindLong(parameterIndex++, label_id)
        }
    // Only RecordingLabel is emitted, so getAllLabels, which listens to Label alone, does not
    // re-run. getRecordingLabels does re-run.
    notifyQueries(2086655284) { emit ->
      emit("RecordingLabel")
    }
    return result
  }

  /**
   * Both columns must match, so other labels on the same recording stay in place.
   */
  public fun removeLabelFromRecording(recording_id: Long, label_id: Long): QueryResult<Long> {
    val result = driver.execute(-1415682630, """
        |DELETE FROM RecordingLabel
        |WHERE recording_id = ? AND label_id = ?
        """.trimMargin(), 2) {
          var parameterIndex = 0
          bindLong(parameterIndex++, recording_id)
          bindLong(parameterIndex++, label_id)
        }
    notifyQueries(-1415682630) { emit ->
      emit("RecordingLabel")
    }
    return result
  }

  /**
   * Removes every link for the label whatever the recording, leaving the Label row untouched.
   */
  public fun deleteRecordingLinksForLabel(label_id: Long): QueryResult<Long> {
    val result = driver.execute(-2079014559, """DELETE FROM RecordingLabel WHERE label_id = ?""", 1) {
          var parameterIndex = 0
          bindLong(parameterIndex++, label_id)
        }
    notifyQueries(-2079014559) { emit ->
      emit("RecordingLabel")
    }
    return result
  }

  /**
   * As an inner class it reaches the outer driver. recording_id is bound on each execute, so every
   * run reads fresh rows.
   */
  private inner class GetRecordingLabelsQuery<out T : Any>(
    public val recording_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Label", "RecordingLabel", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Label", "RecordingLabel", listener = listener)
    }

    /**
     * Passes 1 as the parameter count, which matches the single ? bound below.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1170749597, """
    |SELECT Label.id, Label.name, Label.created_at
    |FROM Label
    |JOIN RecordingLabel ON Label.id = RecordingLabel.label_id
    |WHERE RecordingLabel.recording_id = ?
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, recording_id)
    }

    override fun toString(): String = "Label.sq:getRecordingLabels"
  }

  /**
   * Listens only to RecordingLabel, because the EXISTS subquery reads no other table.
   */
  private inner class IsLabelAssignedToRecordingQuery<out T : Any>(
    public val recording_id: Long,
    public val label_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("RecordingLabel", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("RecordingLabel", listener = listener)
    }

    /**
     * Two parameters are bound, recording_id first and then label_id, in the order of the WHERE
     * clause.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1443215039, """
    |SELECT EXISTS(
    |    SELECT 1 
    |    FROM RecordingLabel 
    |    WHERE recording_id = ? AND label_id = ?
    |) AS is_assigned
    """.trimMargin(), mapper, 2) {
      var parameterIndex = 0
      bindLong(parameterIndex++, recording_id)
      bindLong(parameterIndex++, label_id)
    }

    override fun toString(): String = "Label.sq:isLabelAssignedToRecording"
  }

  /**
   * Changes to Recording can alter which ids pass the join, so both tables are watched.
   */
  private inner class GetRecordingIdsInFolderQuery<out T : Any>(
    public val label_id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("RecordingLabel", "Recording", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("RecordingLabel", "Recording", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1877836525, """
    |SELECT RecordingLabel.recording_id
    |FROM RecordingLabel
    |JOIN Recording ON Recording.id = RecordingLabel.recording_id
    |WHERE RecordingLabel.label_id = ?
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, label_id)
    }

    override fun toString(): String = "Label.sq:getRecordingIdsInFolder"
  }

  /**
   * Watches Label only, because the SELECT reads no other table.
   */
  private inner class GetLabelByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("Label", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("Label", listener = listener)
    }

    /**
     * The single bound value fills the WHERE id = ? marker.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-789849613,
        """SELECT Label.id, Label.name, Label.created_at FROM Label WHERE id = ?""", mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, id)
    }

    override fun toString(): String = "Label.sq:getLabelById"
  }
}
