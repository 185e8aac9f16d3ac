/*
 * Provides typed read and write access to the AskMessage table on top of a SQLDelight driver.
 * Reads return lazy Query objects whose inner classes run the SQL on execution and register
 * listeners under the "AskMessage" key. Writes run one statement through the driver and then call
 * notifyQueries with the "AskMessage" key, so every live query registered under it is told to
 * re-run. Each row maps through a fixed column order of 0 to 9, where replyTo and feedback may be
 * null and the other columns must not be.
 */
package database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * Shares one driver between the reads and the writes, and inherits transaction support from
 * TransacterImpl, so callers can group several writes into one atomic unit.
 */
class AskMessageQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The mapper receives columns by position in the SELECT order; a NULL in any column read with !!
   * throws NullPointerException while the row is mapped, and only replyTo (6) and feedback (8)
   * pass null through.
   */
  public fun <T : Any> getMessage(id: String, mapper: (
    id: String,
    threadId: String,
    role: String,
    content: String,
    sourcesJson: String,
    metaJson: String,
    replyTo: String?,
    status: String,
    feedback: String?,
    createdAt: Long,
  ) -> T): Query<T> = GetMessageQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7)!!,
      cursor.getString(8),
      cursor.getLong(9)!!
    )
  }

  /**
   * Convenience overload that packs the ten columns into an AskMessage; it returns the row with
   * the given id, and the Query yields no row if the id is absent.
   */
  public fun getMessage(id: String): Query<AskMessage> = getMessage(id) { id_, threadId, role,
      content, sourcesJson, metaJson, replyTo, status, feedback, createdAt ->
    AskMessage(
      id_,
      threadId,
      role,
      content,
      sourcesJson,
      metaJson,
      replyTo,
      status,
      feedback,
      createdAt
    )
  }

  /**
   * Finds an assistant message answering replyTo; passing null looks for an assistant row whose
   * replyTo is NULL.
   */
  public fun <T : Any> getAssistantReplyingTo(replyTo: String?, mapper: (
    id: String,
    threadId: String,
    role: String,
    content: String,
    sourcesJson: String,
    metaJson: String,
    replyTo: String?,
    status: String,
    feedback: String?,
    createdAt: Long,
  ) -> T): Query<T> = GetAssistantReplyingToQuery(replyTo) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7)!!,
      cursor.getString(8),
      cursor.getLong(9)!!
    )
  }

  /**
   * Same lookup as the generic overload, with each row packed into an AskMessage.
   */
  public fun getAssistantReplyingTo(replyTo: String?): Query<AskMessage> =
      getAssistantReplyingTo(replyTo) { id, threadId, role, content, sourcesJson, metaJson, replyTo_, status, feedback, createdAt ->
    AskMessage(
      id,
      threadId,
      role,
      content,
      sourcesJson,
      metaJson,
      replyTo_,
      status,
      feedback,
      createdAt
    )
  }

  /**
   * Lists one thread's messages in display order, which the inner GetMessagesQuery fixes.
   */
  public fun <T : Any> getMessages(threadId: String, mapper: (
    id: String,
    threadId: String,
    role: String,
    content: String,
    sourcesJson: String,
    metaJson: String,
    replyTo: String?,
    status: String,
    feedback: String?,
    createdAt: Long,
  ) -> T): Query<T> = GetMessagesQuery(threadId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7)!!,
      cursor.getString(8),
      cursor.getLong(9)!!
    )
  }

  /**
   * The lambda names its parameter threadId_ so it does not shadow the method's threadId argument.
   */
  public fun getMessages(threadId: String): Query<AskMessage> = getMessages(threadId) { id,
      threadId_, role, content, sourcesJson, metaJson, replyTo, status, feedback, createdAt ->
    AskMessage(
      id,
      threadId_,
      role,
      content,
      sourcesJson,
      metaJson,
      replyTo,
      status,
      feedback,
      createdAt
    )
  }

  /**
   * COUNT(*) always yields one non-null value, so the !! cannot fail; an empty or unknown thread
   * gives 0.
   */
  public fun countMessages(threadId: String): Query<Long> = CountMessagesQuery(threadId) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Inserts a full row unless it conflicts with an existing one.
   */
  public fun insertMessage(
    id: String,
    threadId: String,
    role: String,
    content: String,
    sourcesJson: String,
    metaJson: String,
    replyTo: String?,
    status: String,
    feedback: String?,
    createdAt: Long,
  ): QueryResult<Long> {
    // OR IGNORE skips a row that breaks a uniqueness constraint without raising an error, so the
    // returned count is 0 rather than 1 in that case.
    val result = driver.execute(-1_706_145_805, """
        |INSERT OR IGNORE INTO AskMessage(id, threadId, role, content, sourcesJson, metaJson, replyTo, status, feedback, createdAt)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 10) {
          // Bind indices start at 0 and must follow the order of the ten placeholders; swapping
          // two bindString calls would silently store values in the wrong columns.
          var parameterIndex = 0
          bindString(parameterIndex++, id)
          bindString(parameterIndex++, threadId)
          bindString(parameterIndex++, role)
          bindString(parameterIndex++, content)
          bindString(parameterIndex++, sourcesJson)
          bindString(parameterIndex++, metaJson)
          bindString(parameterIndex++, replyTo)
          bindString(parameterIndex++, status)
          bindString(parameterIndex++, feedback)
          bindLong(parameterIndex++, createdAt)
        }
    // Listeners are notified even when the insert was ignored, so observers may re-query and see
    // no change.
    notifyQueries(-1_706_145_805) { emit ->
      emit("AskMessage")
    }
    return result
  }

  /**
   * Writes a full row, replacing any row it conflicts with.
   */
  public fun upsertMessage(
    id: String,
    threadId: String,
    role: String,
    content: String,
    sourcesJson: String,
    metaJson: String,
    replyTo: String?,
    status: String,
    feedback: String?,
    createdAt: Long,
  ): QueryResult<Long> {
    // OR REPLACE deletes the conflicting row and inserts a new one, so every column takes the
    // value passed here; callers must supply the current values of fields they do not mean to
    // change.
    val result = driver.execute(-673_849_155, """
        |INSERT OR REPLACE INTO AskMessage(id, threadId, role, content, sourcesJson, metaJson, replyTo, status, feedback, createdAt)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 10) {
          var parameterIndex = 0
          bindString(parameterIndex++, id)
          bindString(parameterIndex++, threadId)
          bindString(parameterIndex++, role)
          bindString(parameterIndex++, content)
          bindString(parameterIndex++, sourcesJson)
          bindString(parameterIndex++, metaJson)
          bindString(parameterIndex++, replyTo)
          bindString(parameterIndex++, status)
          bindString(parameterIndex++, feedback)
          bindLong(parameterIndex++, createdAt)
        }
    notifyQueries(-673_849_155) { emit ->
      emit("AskMessage")
    }
    return result
  }

  /**
   * Changes only the content of one message and returns the number of rows changed, which is 0
   * when no row has that id.
   */
  public fun updateContent(content: String, id: String): QueryResult<Long> {
    val result = driver.execute(1_600_984_149, """UPDATE AskMessage SET content = ? WHERE id = ?""", 2) {
          var parameterIndex = 0
          bindString(parameterIndex++, content)
          bindString(parameterIndex++, id)
        }
    notifyQueries(1_600_984_149) { emit ->
      emit("AskMessage")
    }
    return result
  }

  /**
   * Overwrites status for one id; the value is stored as given, while deleteSentForThread only
   * matches the exact text 'SENT'.
   */
  public fun updateStatus(status: String, id: String): QueryResult<Long> {
    val result = driver.execute(1_345_225_878, """UPDATE AskMessage SET status = ? WHERE id = ?""", 2) {
          var parameterIndex = 0
          bindString(parameterIndex++, status)
          bindString(parameterIndex++, id)
        }
    notifyQueries(1_345_225_878) { emit ->
      emit("AskMessage")
    }
    return result
  }

  /**
   * Sets both JSON columns in one statement, so a reader never sees one updated without the other.
   */
  public fun setSourcesAndMeta(
    sourcesJson: String,
    metaJson: String,
    id: String,
  ): QueryResult<Long> {
    val result = driver.execute(-1_776_378_613, """UPDATE AskMessage SET sourcesJson = ?, metaJson = ? WHERE id = ?""", 3) {
          var parameterIndex = 0
          bindString(parameterIndex++, sourcesJson)
          bindString(parameterIndex++, metaJson)
          bindString(parameterIndex++, id)
        }
    notifyQueries(-1_776_378_613) { emit ->
      emit("AskMessage")
    }
    return result
  }

  /**
   * Changing createdAt moves the message within getMessages, which orders by this value.
   */
  public fun updateCreatedAt(createdAt: Long, id: String): QueryResult<Long> {
    val result = driver.execute(1_952_957_975, """UPDATE AskMessage SET createdAt = ? WHERE id = ?""", 2) {
          var parameterIndex = 0
          bindLong(parameterIndex++, createdAt)
          bindString(parameterIndex++, id)
        }
    notifyQueries(1_952_957_975) { emit ->
      emit("AskMessage")
    }
    return result
  }

  /**
   * Passing null clears the feedback column, because bindString stores null as SQL NULL.
   */
  public fun setFeedback(feedback: String?, id: String): QueryResult<Long> {
    val result = driver.execute(-206_650_324, """UPDATE AskMessage SET feedback = ? WHERE id = ?""", 2) {
          var parameterIndex = 0
          bindString(parameterIndex++, feedback)
          bindString(parameterIndex++, id)
        }
    notifyQueries(-206_650_324) { emit ->
      emit("AskMessage")
    }
    return result
  }

  /**
   * Only the id column of the matching row changes; other rows whose replyTo holds oldId keep that
   * value, so getAssistantReplyingTo(newId) will not find them.
   */
  public fun rekeyMessage(newId: String, oldId: String): QueryResult<Long> {
    val result = driver.execute(47_912_342, """UPDATE AskMessage SET id = ? WHERE id = ?""", 2) {
          var parameterIndex = 0
          bindString(parameterIndex++, newId)
          bindString(parameterIndex++, oldId)
        }
    notifyQueries(47_912_342) { emit ->
      emit("AskMessage")
    }
    return result
  }

  /**
   * Removes at most the rows with this exact id; no other table is touched by this statement.
   */
  public fun deleteMessage(id: String): QueryResult<Long> {
    val result = driver.execute(-1_399_410_495, """DELETE FROM AskMessage WHERE id = ?""", 1) {
          var parameterIndex = 0
          bindString(parameterIndex++, id)
        }
    notifyQueries(-1_399_410_495) { emit ->
      emit("AskMessage")
    }
    return result
  }

  /**
   * Deletes a thread's messages whose status is exactly 'SENT' and leaves rows with any other
   * status in place.
   */
  public fun deleteSentForThread(threadId: String): QueryResult<Long> {
    val result = driver.execute(303_178_933, """DELETE FROM AskMessage WHERE threadId = ? AND status = 'SENT'""", 1) {
          var parameterIndex = 0
          bindString(parameterIndex++, threadId)
        }
    notifyQueries(303_178_933) { emit ->
      emit("AskMessage")
    }
    return result
  }

  /**
   * Deletes every message of the thread regardless of role or status.
   */
  public fun deleteForThread(threadId: String): QueryResult<Long> {
    val result = driver.execute(2_033_546_861, """DELETE FROM AskMessage WHERE threadId = ?""", 1) {
          var parameterIndex = 0
          bindString(parameterIndex++, threadId)
        }
    notifyQueries(2_033_546_861) { emit ->
      emit("AskMessage")
    }
    return result
  }

  /**
   * Removes messages whose threadId matches no AskThread id; the statement has no placeholders, so
   * 0 parameters are declared and nothing is bound.
   */
  public fun deleteOrphanMessages(): QueryResult<Long> {
    val result = driver.execute(-1_676_138_502, """DELETE FROM AskMessage WHERE threadId NOT IN (SELECT id FROM AskThread)""", 0)
    notifyQueries(-1_676_138_502) { emit ->
      emit("AskMessage")
    }
    return result
  }

  /**
   * Query for a single id; the listener key matches the one used by every write in this class, so
   * any write makes it re-run.
   */
  private inner class GetMessageQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("AskMessage", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("AskMessage", listener = listener)
    }

    /**
     * The integer is the driver's cache key for this prepared statement, and the column list order
     * must match the cursor indices used by getMessage.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2_065_672_460, """SELECT AskMessage.id, AskMessage.threadId, AskMessage.role, AskMessage.content, AskMessage.sourcesJson, AskMessage.metaJson, AskMessage.replyTo, AskMessage.status, AskMessage.feedback, AskMessage.createdAt FROM AskMessage WHERE id = ?""",
        mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, id)
    }

    override fun toString(): String = "AskMessage.sq:getMessage"
  }

  /**
   * Holds a nullable replyTo; the SQL text depends on it, so it is built again on each execution.
   */
  private inner class GetAssistantReplyingToQuery<out T : Any>(
    public val replyTo: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("AskMessage", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("AskMessage", listener = listener)
    }

    /**
     * The cache key is null because the statement text differs between "IS ?" and "= ?". With null
     * bound, "replyTo IS ?" matches NULL rows, which "= ?" never would. LIMIT 1 without ORDER BY
     * means that if several assistant replies exist, which one is returned is unspecified.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, """SELECT AskMessage.id, AskMessage.threadId, AskMessage.role, AskMessage.content, AskMessage.sourcesJson, AskMessage.metaJson, AskMessage.replyTo, AskMessage.status, AskMessage.feedback, AskMessage.createdAt FROM AskMessage WHERE role = 'assistant' AND replyTo ${ if (replyTo == null) "IS" else "=" } ? LIMIT 1""",
        mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, replyTo)
    }

    override fun toString(): String = "AskMessage.sq:getAssistantReplyingTo"
  }

  /**
   * Query for all messages of one thread, re-run whenever AskMessage is notified.
   */
  private inner class GetMessagesQuery<out T : Any>(
    public val threadId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("AskMessage", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("AskMessage", listener = listener)
    }

    /**
     * Sorts by createdAt ascending and breaks ties by putting 'user' rows first: a user and an
     * assistant message both at createdAt 1000 come out as user, then assistant. Rows sharing a
     * timestamp and a rank keep no defined order.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-388_663_065, """
    |SELECT AskMessage.id, AskMessage.threadId, AskMessage.role, AskMessage.content, AskMessage.sourcesJson, AskMessage.metaJson, AskMessage.replyTo, AskMessage.status, AskMessage.feedback, AskMessage.createdAt FROM AskMessage WHERE threadId = ?
    |ORDER BY createdAt ASC, CASE role WHEN 'user' THEN 0 ELSE 1 END ASC
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, threadId)
    }

    override fun toString(): String = "AskMessage.sq:getMessages"
  }

  /**
   * Count query for one thread, sharing the same listener key, so counts refresh after any write
   * to AskMessage.
   */
  private inner class CountMessagesQuery<out T : Any>(
    public val threadId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("AskMessage", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("AskMessage", listener = listener)
    }

    /**
     * Returns exactly one row with one column, which countMessages reads at index 0.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(771_259_488, """SELECT COUNT(*) FROM AskMessage WHERE threadId = ?""",
        mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, threadId)
    }

    override fun toString(): String = "AskMessage.sq:countMessages"
  }
}
