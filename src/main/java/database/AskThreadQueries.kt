/*
 * Wraps SQL reads and writes for the AskThread table, plus one read of AskMessage, on a SqlDriver.
 * Each read comes in two forms: a generic one that hands each cursor row's columns to a caller
 * mapper, and one that builds an AskThread or LatestAssistantMetaForThreads row object from them.
 * Each write runs its statement through the driver, then calls notifyQueries for "AskThread", so
 * live queries listening on that table re-run. Rows whose syncState is 'PENDING_DELETE' are left
 * out of the list, folder and search reads and are returned only by getPendingDeletes.
 */
package database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class AskThreadQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Lists threads not pending deletion, most recently updated first. Column 4 is read with getLong
   * and no !!, so a NULL folder id reaches the mapper as null; a NULL in any other column makes !!
   * throw a NullPointerException while mapping.
   */
  public fun <T : Any> getThreads(mapper: (
    id: String,
    title: String,
    scopeJson: String,
    origin: String,
    originFolderId: Long?,
    createdAt: Long,
    updatedAt: Long,
    syncState: String,
  ) -> T): Query<T> = Query(-550156251, arrayOf("AskThread"), driver, "AskThread.sq", "getThreads", """
  |SELECT AskThread.id, AskThread.title, AskThread.scopeJson, AskThread.origin, AskThread.originFolderId, AskThread.createdAt, AskThread.updatedAt, AskThread.syncState FROM AskThread
  |WHERE syncState != 'PENDING_DELETE'
  |ORDER BY updatedAt DESC
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!
    )
  }

  /**
   * Builds one AskThread per row, passing the columns through in select order.
   */
  public fun getThreads(): Query<AskThread> = getThreads { id, title, scopeJson, origin, originFolderId, createdAt, updatedAt, syncState ->
    AskThread(
      id,
      title,
      scopeJson,
      origin,
      originFolderId,
      createdAt,
      updatedAt,
      syncState
    )
  }

  /**
   * Passing null selects threads with no folder. A non-null id selects only that folder; the
   * filtering is done in GetThreadsForFolderQuery.
   */
  public fun <T : Any> getThreadsForFolder(originFolderId: Long?, mapper: (
    id: String,
    title: String,
    scopeJson: String,
    origin: String,
    originFolderId: Long?,
    createdAt: Long,
    updatedAt: Long,
    syncState: String,
  ) -> T): Query<T> = GetThreadsForFolderQuery(originFolderId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!
    )
  }

  /**
   * The lambda names the folder column originFolderId_ so that it does not shadow the function's
   * own originFolderId parameter.
   */
  public fun getThreadsForFolder(originFolderId: Long?): Query<AskThread> = getThreadsForFolder(originFolderId) { id, title, scopeJson, origin, originFolderId_, createdAt, updatedAt, syncState ->
    AskThread(
      id,
      title,
      scopeJson,
      origin,
      originFolderId_,
      createdAt,
      updatedAt,
      syncState
    )
  }

  /**
   * Runs SearchThreadsQuery with the given folder filter and LIKE pattern. It uses the same column
   * order and null handling as getThreads.
   */
  public fun <T : Any> searchThreads(
    folderId: Long?,
    pattern: String,
    mapper: (
      id: String,
      title: String,
      scopeJson: String,
      origin: String,
      originFolderId: Long?,
      createdAt: Long,
      updatedAt: Long,
      syncState: String,
    ) -> T,
  ): Query<T> = SearchThreadsQuery(folderId, pattern) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!
    )
  }

  public fun searchThreads(folderId: Long?, pattern: String): Query<AskThread> = searchThreads(folderId, pattern) { id, title, scopeJson, origin, originFolderId_, createdAt, updatedAt, syncState ->
    AskThread(
      id,
      title,
      scopeJson,
      origin,
      originFolderId_,
      createdAt,
      updatedAt,
      syncState
    )
  }

  /**
   * Looks a thread up by id, including one pending deletion, since this query has no syncState
   * filter.
   */
  public fun <T : Any> getThread(id: String, mapper: (
    id: String,
    title: String,
    scopeJson: String,
    origin: String,
    originFolderId: Long?,
    createdAt: Long,
    updatedAt: Long,
    syncState: String,
  ) -> T): Query<T> = GetThreadQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!
    )
  }

  public fun getThread(id: String): Query<AskThread> = getThread(id) { id_, title, scopeJson, origin, originFolderId, createdAt, updatedAt, syncState ->
    AskThread(
      id_,
      title,
      scopeJson,
      origin,
      originFolderId,
      createdAt,
      updatedAt,
      syncState
    )
  }

  /**
   * Returns only rows marked 'PENDING_DELETE', in no set order: the exact complement of the filter
   * used by getThreads.
   */
  public fun <T : Any> getPendingDeletes(mapper: (
    id: String,
    title: String,
    scopeJson: String,
    origin: String,
    originFolderId: Long?,
    createdAt: Long,
    updatedAt: Long,
    syncState: String,
  ) -> T): Query<T> = Query(716586645, arrayOf("AskThread"), driver, "AskThread.sq", "getPendingDeletes", """
      |SELECT AskThread.id, AskThread.title, AskThread.scopeJson, AskThread.origin, AskThread.originFolderId, AskThread.createdAt, AskThread.updatedAt, AskThread.syncState FROM AskThread WHERE syncState = 'PENDING_DELETE'
      """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!
    )
  }

  public fun getPendingDeletes(): Query<AskThread> = getPendingDeletes { id, title, scopeJson, origin, originFolderId, createdAt, updatedAt, syncState ->
    AskThread(
      id,
      title,
      scopeJson,
      origin,
      originFolderId,
      createdAt,
      updatedAt,
      syncState
    )
  }

  /**
   * For each thread, picks the sent assistant message whose createdAt equals that thread's largest
   * sent-assistant createdAt. If two such messages share that timestamp, the thread yields two
   * rows. The query is keyed to "AskMessage" only, so writes in this class, which notify
   * "AskThread", do not refresh it.
   */
  public fun <T : Any> latestAssistantMetaForThreads(mapper: (
    threadId: String,
    metaJson: String,
  ) -> T): Query<T> = Query(-1352350838, arrayOf("AskMessage"), driver, "AskThread.sq", "latestAssistantMetaForThreads", """
  |SELECT m.threadId, m.metaJson
  |FROM AskMessage m
  |WHERE m.role = 'assistant'
  |  AND m.status = 'SENT'
  |  AND m.createdAt = (
  |      SELECT MAX(x.createdAt) FROM AskMessage x
  |      WHERE x.threadId = m.threadId AND x.role = 'assistant' AND x.status = 'SENT'
  |  )
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  public fun latestAssistantMetaForThreads(): Query<LatestAssistantMetaForThreads> = latestAssistantMetaForThreads { threadId, metaJson ->
    LatestAssistantMetaForThreads(
      threadId,
      metaJson
    )
  }

  /**
   * Writes all eight columns. The QueryResult carries the row count that the driver reports.
   */
  public fun upsertThread(
    id: String,
    title: String,
    scopeJson: String,
    origin: String,
    originFolderId: Long?,
    createdAt: Long,
    updatedAt: Long,
    syncState: String,
  ): QueryResult<Long> {
    // With OR REPLACE, a uniqueness conflict deletes the old row before inserting, so every column
    // takes the new value rather than merging with the old one.
    val result = driver.execute(-120641461, """
        |INSERT OR REPLACE INTO AskThread(id, title, scopeJson, origin, originFolderId, createdAt, updatedAt, syncState)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          var parameterIndex = 0
          bindString(parameterIndex++, id)
          bindString(parameterIndex++, title)
          bindString(parameterIndex++, scopeJson)
          bindString(parameterIndex++, origin)
          // bindLong takes a nullable Long here, so a null folder id is stored as SQL NULL.
          bindLong(parameterIndex++, originFolderId)
          bindLong(parameterIndex++, createdAt)
          bindLong(parameterIndex++, updatedAt)
          bindString(parameterIndex++, syncState)
        }
    // Notification follows the write so that re-run listeners see the new row.
    notifyQueries(-120641461) { emit ->
      emit("AskThread")
    }
    return result
  }

  /**
   * Changes only updatedAt, which moves the thread in the updatedAt-ordered lists. An unknown id
   * updates zero rows and still notifies listeners.
   */
  public fun touchThread(updatedAt: Long, id: String): QueryResult<Long> {
    val result = driver.execute(-1721373769, """UPDATE AskThread SET updatedAt = ? WHERE id = ?""", 2) {
          var parameterIndex = 0
          bindLong(parameterIndex++, updatedAt)
          bindString(parameterIndex++, id)
        }
    notifyQueries(-1721373769) { emit ->
      emit("AskThread")
    }
    return result
  }

  /**
   * Setting 'PENDING_DELETE' hides the thread from getThreads, folder and search reads without
   * removing the row.
   */
  public fun setSyncState(syncState: String, id: String): QueryResult<Long> {
    val result = driver.execute(-1119467354, """UPDATE AskThread SET syncState = ? WHERE id = ?""", 2) {
          var parameterIndex = 0
          bindString(parameterIndex++, syncState)
          bindString(parameterIndex++, id)
        }
    notifyQueries(-1119467354) { emit ->
      emit("AskThread")
    }
    return result
  }

  /**
   * Removes the row outright, whatever its syncState.
   */
  public fun deleteThread(id: String): QueryResult<Long> {
    val result = driver.execute(410142663, """DELETE FROM AskThread WHERE id = ?""", 1) {
          var parameterIndex = 0
          bindString(parameterIndex++, id)
        }
    notifyQueries(410142663) { emit ->
      emit("AskThread")
    }
    return result
  }

  /**
   * Deletes SYNCED threads whose id is absent from the given set and whose updatedAt is at or
   * after the cutoff. Threads in any other syncState are kept.
   */
  public fun deleteThreadsNotIn(id: Collection<String>, updatedAt: Long): QueryResult<Long> {
    // Builds a placeholder group sized to the collection, so the SQL text varies with the count.
    // For example, two ids give "(?, ?)".
    val idIndexes = createArguments(count = id.size)
    // A null identifier is passed because the statement text changes with the number of ids.
    val result = driver.execute(null, """
    |DELETE FROM AskThread
    |WHERE syncState = 'SYNCED' AND id NOT IN $idIndexes AND updatedAt >= ?
    """.trimMargin(), 1 + id.size) {
      var parameterIndex = 0
      // Ids fill the first placeholders in order. With ids "a" and "b" they take indexes 0 and 1,
      // and the cutoff takes index 2, matching 1 + id.size = 3 parameters.
      id.forEach { bindString(parameterIndex++, it) }
      bindLong(parameterIndex++, updatedAt)
    }
    notifyQueries(1024835884) { emit ->
      emit("AskThread")
    }
    return result
  }

  /**
   * Holds the folder id so that execute can choose between IS and = each time the query runs.
   */
  private inner class GetThreadsForFolderQuery<out T : Any>(
    public val originFolderId: Long?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on "AskThread" only, the sole table this query reads.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("AskThread", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("AskThread", listener = listener)
    }

    // A null folder id has to be matched with IS, since "= NULL" never matches.
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """
    |SELECT AskThread.id, AskThread.title, AskThread.scopeJson, AskThread.origin, AskThread.originFolderId, AskThread.createdAt, AskThread.updatedAt, AskThread.syncState FROM AskThread
    |WHERE syncState != 'PENDING_DELETE' AND originFolderId ${ if (originFolderId == null) "IS" else "=" } ?
    |ORDER BY updatedAt DESC
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, originFolderId)
    }

    override fun toString(): String = "AskThread.sq:getThreadsForFolder"
  }

  /**
   * Keeps the folder filter and the LIKE pattern so that each execution rebinds them.
   */
  private inner class SearchThreadsQuery<out T : Any>(
    public val folderId: Long?,
    public val pattern: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens on AskMessage as well, because the EXISTS clause matches message content, so a new
     * or edited message can change the result.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("AskThread", "AskMessage", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("AskThread", "AskMessage", listener = listener)
    }

    /**
     * Null folderId makes the leading "? IS NULL" true, so a null folder means every folder here.
     * In getThreadsForFolder, null means no folder. The pattern is used as given, with no
     * wildcards added; the caller supplies % or _ and escapes literal ones with a backslash. For
     * example, "%50\%%" matches any title or message containing "50%".
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(null, """
    |SELECT AskThread.id, AskThread.title, AskThread.scopeJson, AskThread.origin, AskThread.originFolderId, AskThread.createdAt, AskThread.updatedAt, AskThread.syncState FROM AskThread
    |WHERE syncState != 'PENDING_DELETE'
    |  AND (? IS NULL OR originFolderId ${ if (folderId == null) "IS" else "=" } ?)
    |  AND (
    |    title LIKE ? ESCAPE '\'
    |    OR EXISTS (
    |        SELECT 1 FROM AskMessage
    |        WHERE AskMessage.threadId = AskThread.id AND AskMessage.content LIKE ? ESCAPE '\'
    |    )
    |  )
    |ORDER BY updatedAt DESC
    """.trimMargin(), mapper, 4) {
      var parameterIndex = 0
      // The folder id is bound twice: once for the "? IS NULL" test and once for the comparison
      // that follows it.
      bindLong(parameterIndex++, folderId)
      bindLong(parameterIndex++, folderId)
      // The same pattern is bound for the title test and for the message-content test.
      bindString(parameterIndex++, pattern)
      bindString(parameterIndex++, pattern)
    }

    override fun toString(): String = "AskThread.sq:searchThreads"
  }

  /**
   * Carries the looked-up id into each execution of the query.
   */
  private inner class GetThreadQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("AskThread", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("AskThread", listener = listener)
    }

    /**
     * Matches on id alone, so the result can include a thread marked for deletion.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(1644821006, """SELECT AskThread.id, AskThread.title, AskThread.scopeJson, AskThread.origin, AskThread.originFolderId, AskThread.createdAt, AskThread.updatedAt, AskThread.syncState FROM AskThread WHERE id = ?""", mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, id)
    }

    override fun toString(): String = "AskThread.sq:getThread"
  }
}
