/*
 * Reads and writes rows of the CustomPrompt table through a SqlDriver. Each read returns a Query
 * that runs lazily and maps each cursor row through a caller-supplied mapper, and each has an
 * overload that builds CustomPrompt objects instead. Each write runs one bound statement and then
 * notifies listeners registered under the "CustomPrompt" key, which makes live queries on that
 * table run again. Sync state depends on the two timestamps: updatePrompt moves updatedAt forward
 * and markPromptSynced catches createdAt up to it.
 */
package database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class CustomPromptQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Rows come back most recently updated first. Cursor columns 0 to 6 follow the SELECT list and
   * the mapper's parameter order. Only remoteId is read without !!, so a NULL in any other column
   * throws NullPointerException when the row is mapped.
   */
  public fun <T : Any> getAllPrompts(mapper: (
    id: Long,
    remoteId: Long?,
    title: String,
    promptText: String,
    createdAt: Long,
    updatedAt: Long,
    isFavourite: Boolean,
  ) -> T): Query<T> = Query(-370353854, arrayOf("CustomPrompt"), driver, "CustomPrompt.sq",
      "getAllPrompts",
      "SELECT CustomPrompt.id, CustomPrompt.remoteId, CustomPrompt.title, CustomPrompt.promptText, CustomPrompt.createdAt, CustomPrompt.updatedAt, CustomPrompt.isFavourite FROM CustomPrompt ORDER BY updatedAt DESC",
      { cursor ->
      mapper(
        cursor.getLong(0)!!,
        cursor.getLong(1),
        cursor.getString(2)!!,
        cursor.getString(3)!!,
        cursor.getLong(4)!!,
        cursor.getLong(5)!!,
        cursor.getBoolean(6)!!
      )
    }
  )

  /**
   * Passes the CustomPrompt constructor as the mapper, so each row becomes one CustomPrompt with
   * fields in the same order as the columns.
   */
  public fun getAllPrompts(): Query<CustomPrompt> = getAllPrompts { id, remoteId, title,
      promptText, createdAt, updatedAt, isFavourite ->
    CustomPrompt(
      id,
      remoteId,
      title,
      promptText,
      createdAt,
      updatedAt,
      isFavourite
    )
  }

  /**
   * The id is held inside GetPromptByIdQuery and bound again each time the query runs, so
   * re-executing the query on a table change looks up the same id.
   */
  public fun <T : Any> getPromptById(id: Long, mapper: (
    id: Long,
    remoteId: Long?,
    title: String,
    promptText: String,
    createdAt: Long,
    updatedAt: Long,
    isFavourite: Boolean,
  ) -> T): Query<T> = GetPromptByIdQuery(id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getBoolean(6)!!
    )
  }

  /**
   * The mapper's first parameter is named id_ because the outer parameter id would otherwise
   * shadow it.
   */
  public fun getPromptById(id: Long): Query<CustomPrompt> = getPromptById(id) { id_, remoteId,
      title, promptText, createdAt, updatedAt, isFavourite ->
    CustomPrompt(
      id_,
      remoteId,
      title,
      promptText,
      createdAt,
      updatedAt,
      isFavourite
    )
  }

  /**
   * A null remoteId selects rows that have no remote counterpart, because the query switches to IS
   * for null.
   */
  public fun <T : Any> getPromptByRemoteId(remoteId: Long?, mapper: (
    id: Long,
    remoteId: Long?,
    title: String,
    promptText: String,
    createdAt: Long,
    updatedAt: Long,
    isFavourite: Boolean,
  ) -> T): Query<T> = GetPromptByRemoteIdQuery(remoteId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getBoolean(6)!!
    )
  }

  public fun getPromptByRemoteId(remoteId: Long?): Query<CustomPrompt> =
      getPromptByRemoteId(remoteId) { id, remoteId_, title, promptText, createdAt, updatedAt,
      isFavourite ->
    CustomPrompt(
      id,
      remoteId_,
      title,
      promptText,
      createdAt,
      updatedAt,
      isFavourite
    )
  }

  /**
   * The id column is not listed, so its value comes from the table definition. The returned
   * QueryResult carries the driver's affected-row count.
   */
  public fun insertPrompt(
    remoteId: Long?,
    title: String,
    promptText: String,
    createdAt: Long,
    updatedAt: Long,
    isFavourite: Boolean,
  ): app.cash.sqldelight.db.QueryResult<Long> {
    val result = driver.execute(351926047,
        """
    |INSERT INTO CustomPrompt (remoteId, title, promptText, createdAt, updatedAt, isFavourite)
    |VALUES (?, ?, ?, ?, ?, ?)
    """.trimMargin(), 6) {
          // Bind indexes start at 0 and must follow the order of the ? placeholders, so reordering
          // columns in the SQL means reordering these calls.
          var parameterIndex = 0
          bindLong(parameterIndex++, remoteId)
          bindString(parameterIndex++, title)
          bindString(parameterIndex++, promptText)
          bindLong(parameterIndex++, createdAt)
          bindLong(parameterIndex++, updatedAt)
          bindBoolean(parameterIndex++, isFavourite)
        }
    // Notifying after the write makes listening queries such as getAllPrompts re-run; without it
    // they would keep showing stale rows.
    notifyQueries(351926047) { emit ->
      emit("CustomPrompt")
    }
    return result
  }

  /**
   * createdAt is left alone, so an edited row reads as unsynced. For example, createdAt 100 and
   * updatedAt 150 mean unsynced until markPromptSynced(150, id) makes the two equal.
   */
  public fun updatePrompt(
    title: String,
    promptText: String,
    updatedAt: Long,
    id: Long,
  ): app.cash.sqldelight.db.QueryResult<Long> {
    val result = driver.execute(-1342398161,
        """UPDATE CustomPrompt SET title = ?, promptText = ?, updatedAt = ? WHERE id = ?""", 4) {
          var parameterIndex = 0
          bindString(parameterIndex++, title)
          bindString(parameterIndex++, promptText)
          bindLong(parameterIndex++, updatedAt)
          bindLong(parameterIndex++, id)
        }
    notifyQueries(-1342398161) { emit ->
      emit("CustomPrompt")
    }
    return result
  }

  /**
   * updatedAt is not touched, so toggling a favourite neither reorders getAllPrompts nor makes the
   * row look locally edited.
   */
  public fun setPromptFavourite(isFavourite: Boolean, id: Long):
      app.cash.sqldelight.db.QueryResult<Long> {
    val result = driver.execute(-284786939,
        """UPDATE CustomPrompt SET isFavourite = ? WHERE id = ?""", 2) {
          var parameterIndex = 0
          bindBoolean(parameterIndex++, isFavourite)
          bindLong(parameterIndex++, id)
        }
    notifyQueries(-284786939) { emit ->
      emit("CustomPrompt")
    }
    return result
  }

  /**
   * Sets createdAt to the updatedAt the server now holds; a row whose updatedAt is later than its
   * createdAt has a local edit that the server lacks.
   */
  public fun markPromptSynced(syncedAt: Long, id: Long): app.cash.sqldelight.db.QueryResult<Long> {
    val result = driver.execute(334053614,
        """UPDATE CustomPrompt SET createdAt = ? WHERE id = ?""", 2) {
          var parameterIndex = 0
          bindLong(parameterIndex++, syncedAt)
          bindLong(parameterIndex++, id)
        }
    notifyQueries(334053614) { emit ->
      emit("CustomPrompt")
    }
    return result
  }

  /**
   * An id that matches no row affects zero rows and raises no error, but listeners are still
   * notified.
   */
  public fun deletePrompt(id: Long): app.cash.sqldelight.db.QueryResult<Long> {
    val result = driver.execute(-1162199919, """DELETE FROM CustomPrompt WHERE id = ?""", 1) {
        var parameterIndex = 0
        bindLong(parameterIndex++, id)
      }
    notifyQueries(-1162199919) { emit ->
      emit("CustomPrompt")
    }
    return result
  }

  /**
   * There are no placeholders, so no binder block is passed and the parameter count is 0.
   */
  public fun deleteAllPrompts(): app.cash.sqldelight.db.QueryResult<Long> {
    val result = driver.execute(653102939, """DELETE FROM CustomPrompt""", 0)
    notifyQueries(653102939) { emit ->
      emit("CustomPrompt")
    }
    return result
  }

  /**
   * Holds the bound id and implements listener registration and execution for a single-id lookup.
   */
  private inner class GetPromptByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listeners are keyed by table name, so a write to any CustomPrompt row triggers this query,
     * not only a write to the matching id.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CustomPrompt", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CustomPrompt", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> app.cash.sqldelight.db.QueryResult<R>): app.cash.sqldelight.db.QueryResult<R> =
        driver.executeQuery(-430529046,
        """SELECT CustomPrompt.id, CustomPrompt.remoteId, CustomPrompt.title, CustomPrompt.promptText, CustomPrompt.createdAt, CustomPrompt.updatedAt, CustomPrompt.isFavourite FROM CustomPrompt WHERE id = ?""",
        mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, id)
    }

    override fun toString(): String = "CustomPrompt.sq:getPromptById"
  }

  /**
   * Holds a nullable remoteId and builds its SQL at execution time to match that value.
   */
  private inner class GetPromptByRemoteIdQuery<out T : Any>(
    public val remoteId: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CustomPrompt", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CustomPrompt", listener = listener)
    }

    // The SQL text depends on whether remoteId is null ("= NULL" never matches), so no fixed statement id is used.
    override fun <R> execute(mapper: (SqlCursor) -> app.cash.sqldelight.db.QueryResult<R>):
        app.cash.sqldelight.db.QueryResult<R> = driver.executeQuery(null,
        """SELECT CustomPrompt.id, CustomPrompt.remoteId, CustomPrompt.title, CustomPrompt.promptText, CustomPrompt.createdAt, CustomPrompt.updatedAt, CustomPrompt.isFavourite FROM CustomPrompt WHERE remoteId ${ if (remoteId == null) "IS" else "=" } ?""",
        mapper, 1) {
      var parameterIndex = 0
      // A null remoteId binds SQL NULL, which pairs with IS. For example, null gives "remoteId IS
      // NULL" and 7 gives "remoteId = 7".
      bindLong(parameterIndex++, remoteId)
    }

    override fun toString(): String = "CustomPrompt.sq:getPromptByRemoteId"
  }
}
