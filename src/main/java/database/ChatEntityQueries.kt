/*
 * Provides typed SQL access to chats, each tied to a recording id, over a SqlDriver. Read methods
 * return lazy Query objects that bind their arguments, run SQL when executed and map cursor
 * columns positionally, decoding timestamps through the injected adapters. Write methods run a
 * statement directly, then call notifyQueries with the table names they changed, so live queries
 * listening on those tables re-run. Each query class registers listeners only on the tables its
 * SQL reads.
 */
package database

import androidx.compose.runtime.internal.StabilityInferred
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import kotlin.time.Instant

/**
 * The two adapters convert Instant values to and from the strings stored in the createdAt columns.
 */
@StabilityInferred(parameters = 0)
class ChatEntityQueries(
  driver: SqlDriver,
  private val ChatEntityAdapter: ChatEntity.Adapter,
  private val ChatMessageEntityAdapter: ChatMessageEntity.Adapter,
) : TransacterImpl(driver) {
  /**
   * Columns map by position in the SELECT order. updatedAtText is null for a chat with no
   * messages, because the LEFT JOIN yields only null message timestamps for MAX. It is decoded
   * with the message adapter because it comes from ChatMessageEntity.createdAt.
   */
  fun <T : Any> getAllChats(recordingId: String, mapper: (
    id: String,
    title: String?,
    createdAt: Instant,
    updatedAtText: Instant?,
    recordingId: String,
  ) -> T): Query<T> = GetAllChatsQuery(recordingId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      ChatEntityAdapter.createdAtAdapter.decode(cursor.getString(2)!!),
      cursor.getString(3)?.let { ChatMessageEntityAdapter.createdAtAdapter.decode(it) },
      cursor.getString(4)!!
    )
  }

  /**
   * Uses the generic overload with a mapper that builds a GetAllChats row.
   */
  fun getAllChats(recordingId: String): Query<GetAllChats> = getAllChats(recordingId) { id,
      title, createdAt, updatedAtText, recordingId_ ->
    GetAllChats(
      id,
      title,
      createdAt,
      updatedAtText,
      recordingId_
    )
  }

  /**
   * The query matches on the primary id, so it yields at most one row.
   */
  fun <T : Any> getChatById(id: String, mapper: (
    id: String,
    title: String?,
    createdAt: Instant,
    recordingId: String,
  ) -> T): Query<T> = GetChatByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      ChatEntityAdapter.createdAtAdapter.decode(cursor.getString(2)!!),
      cursor.getString(3)!!
    )
  }

  fun getChatById(id: String): Query<ChatEntity> = getChatById(id) { id_, title, createdAt,
      recordingId ->
    ChatEntity(
      id_,
      title,
      createdAt,
      recordingId
    )
  }

  /**
   * COUNT(*) always returns exactly one row, so the non-null assertion holds and the value is 0
   * when the recording has no chats.
   */
  fun countChatsForRecording(recordingId: String): Query<Long> =
      CountChatsForRecordingQuery(recordingId) { cursor ->
    cursor.getLong(0)!!
  }

  fun insertChat(
    id: String,
    title: String?,
    createdAt: Instant,
    recordingId: String,
  ): QueryResult<Long> {
    // The integer identifies this statement to the driver and is reused in notifyQueries. The
    // final 4 must equal the number of placeholders.
    val result = driver.execute(2060092985, """
        |INSERT INTO ChatEntity (id, title, createdAt, recordingId)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          var parameterIndex = 0
          bindString(parameterIndex++, id)
          bindString(parameterIndex++, title)
          // The Instant is stored as the adapter's string encoding, matching how the read methods
          // decode it.
          bindString(parameterIndex++, ChatEntityAdapter.createdAtAdapter.encode(createdAt))
          bindString(parameterIndex++, recordingId)
        }
    // Emitting the table name re-runs every live query listening on ChatEntity, including all
    // three query classes below.
    notifyQueries(2060092985) { emit ->
      emit("ChatEntity")
    }
    return result
  }

  /**
   * The result is the affected row count, which is 0 when no chat has this id.
   */
  fun updateChatTitle(title: String?, id: String): QueryResult<Long> {
    val result = driver.execute(2113602447, """
        |UPDATE ChatEntity
        |SET title = ?
        |WHERE id = ?
        """.trimMargin(), 2) {
          var parameterIndex = 0
          bindString(parameterIndex++, title)
          bindString(parameterIndex++, id)
        }
    notifyQueries(2113602447) { emit ->
      emit("ChatEntity")
    }
    return result
  }

  /**
   * Deletes the recording's chats and their messages.
   */
  fun deleteChatsForRecording(recordingId: String): QueryResult<Long> {
    // Messages go first because the subquery finds their chat ids through ChatEntity rows.
    // Deleting chats first would leave those messages unmatched and undeleted. This statement's
    // count is discarded.
    driver.execute(1507214861, """
        |DELETE FROM ChatMessageEntity
        |WHERE chatId IN (SELECT id FROM ChatEntity WHERE recordingId = ?)
        """.trimMargin(), 1) {
          bindString(0, recordingId)
        }
    // The returned count covers only deleted chats, not messages.
    val result = driver.execute(1381734905, """DELETE FROM ChatEntity WHERE recordingId = ?""", 1) {
          bindString(0, recordingId)
        }
    // Both tables changed, so listeners on either one must be notified.
    notifyQueries(1381734905) { emit ->
      emit("ChatEntity")
      emit("ChatMessageEntity")
    }
    return result
  }

  /**
   * Messages reference chats by chatId rather than recordingId, so they follow the moved chats
   * unchanged, and only ChatEntity is notified.
   */
  fun rekeyChatsForRecording(newRecordingId: String, oldRecordingId: String): QueryResult<Long> {
    val result = driver.execute(2032859872,
        """UPDATE ChatEntity SET recordingId = ? WHERE recordingId = ?""", 2) {
          var parameterIndex = 0
          bindString(parameterIndex++, newRecordingId)
          bindString(parameterIndex++, oldRecordingId)
        }
    notifyQueries(2032859872) { emit ->
      emit("ChatEntity")
    }
    return result
  }

  private inner class GetAllChatsQuery<out T : Any>(
    public val recordingId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listens to ChatMessageEntity too, because updatedAtText and the ordering depend on message
     * rows.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("ChatEntity", "ChatMessageEntity", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatEntity", "ChatMessageEntity", listener = listener)
    }

    /**
     * Chats are ordered by their latest message. For example, if chat A has messages at 10:00 and
     * 11:00 and chat B one at 10:30, A (11:00) comes before B.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-877274904,
        """
    |SELECT ChatEntity.id, ChatEntity.title, ChatEntity.createdAt, MAX(ChatMessageEntity.createdAt) AS updatedAtText, ChatEntity.recordingId
    |FROM ChatEntity
    |LEFT JOIN ChatMessageEntity ON ChatEntity.id = ChatMessageEntity.chatId
    |WHERE ChatEntity.recordingId = ?
    |GROUP BY ChatEntity.id, ChatEntity.title, ChatEntity.createdAt, ChatEntity.recordingId
    |ORDER BY MAX(ChatMessageEntity.createdAt) DESC
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, recordingId)
    }

    override fun toString(): String = "ChatEntity.sq:getAllChats"
  }

  private inner class GetChatByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Only ChatEntity is read, so message changes do not re-run this query.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("ChatEntity", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1212447432,
        """
    |SELECT ChatEntity.id, ChatEntity.title, ChatEntity.createdAt, ChatEntity.recordingId
    |FROM ChatEntity
    |WHERE ChatEntity.id = ?
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, id)
    }

    override fun toString(): String = "ChatEntity.sq:getChatById"
  }

  private inner class CountChatsForRecordingQuery<out T : Any>(
    public val recordingId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * New or deleted messages leave the count unchanged, so only ChatEntity is watched.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("ChatEntity", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1943650844, """SELECT COUNT(*) FROM ChatEntity WHERE recordingId = ?""",
        mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, recordingId)
    }

    override fun toString(): String = "ChatEntity.sq:countChatsForRecording"
  }
}
