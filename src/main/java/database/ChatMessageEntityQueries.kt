/*
 * Reads and writes rows of the ChatMessageEntity table through a SqlDriver, turning role,
 * createdAt and status into stored strings and back with the adapters in
 * ChatMessageEntity.Adapter. Each read method returns a private Query subclass whose SELECT runs
 * only when the query is executed. Each such query registers its listeners under the
 * "ChatMessageEntity" key. Each write method runs its statement and then calls notifyQueries with
 * that same key, so observers of any read query re-run it after every insert, update or delete.
 */
package database

import androidx.compose.runtime.internal.StabilityInferred
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import com.aallam.openai.api.core.Role
import com.peldedex.zentetro.domain.model.chat.ChatMessageStatus
import kotlin.time.Instant

/**
 * The driver goes to TransacterImpl, which exposes it as driver to every method and inner query;
 * the adapter is the only way the role, createdAt and status columns are converted.
 */
@StabilityInferred(parameters = 0)
public class ChatMessageEntityQueries(
  driver: SqlDriver,
  private val ChatMessageEntityAdapter: ChatMessageEntity.Adapter,
) : TransacterImpl(driver) {

  /**
   * Cursor indexes 0 to 5 follow the SELECT list order id, content, role, createdAt, chatId,
   * status. Each !! treats a NULL in that column as an error that throws while mapping.
   */
  public fun <T : Any> getChatMessagesWithChatId(chatId: String, mapper: (
    id: String,
    content: String,
    role: Role,
    createdAt: Instant,
    chatId: String,
    status: ChatMessageStatus,
  ) -> T): Query<T> = GetChatMessagesWithChatIdQuery(chatId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      ChatMessageEntityAdapter.roleAdapter.decode(cursor.getString(2)!!),
      ChatMessageEntityAdapter.createdAtAdapter.decode(cursor.getString(3)!!),
      cursor.getString(4)!!,
      ChatMessageEntityAdapter.statusAdapter.decode(cursor.getString(5)!!)
    )
  }

  /**
   * The lambda names its fifth value chatId_ so it does not shadow the chatId parameter; the
   * values go straight into ChatMessageEntity in column order.
   */
  public fun getChatMessagesWithChatId(chatId: String): Query<ChatMessageEntity> =
      getChatMessagesWithChatId(chatId) { id, content, role, createdAt, chatId_, status ->
    ChatMessageEntity(
      id,
      content,
      role,
      createdAt,
      chatId_,
      status
    )
  }

  /**
   * Unlike the chat-only read, this query has no ORDER BY, so callers get rows in whatever order
   * the database returns them.
   */
  public fun <T : Any> getChatMessagesWithChatIdAndStatus(
    chatId: String,
    status: ChatMessageStatus,
    mapper: (
      id: String,
      content: String,
      role: Role,
      createdAt: Instant,
      chatId: String,
      status: ChatMessageStatus,
    ) -> T,
  ): Query<T> = GetChatMessagesWithChatIdAndStatusQuery(chatId, status) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      ChatMessageEntityAdapter.roleAdapter.decode(cursor.getString(2)!!),
      ChatMessageEntityAdapter.createdAtAdapter.decode(cursor.getString(3)!!),
      cursor.getString(4)!!,
      ChatMessageEntityAdapter.statusAdapter.decode(cursor.getString(5)!!)
    )
  }

  public fun getChatMessagesWithChatIdAndStatus(chatId: String, status: ChatMessageStatus):
      Query<ChatMessageEntity> = getChatMessagesWithChatIdAndStatus(chatId, status) { id, content,
      role, createdAt, chatId_, status_ ->
    ChatMessageEntity(
      id,
      content,
      role,
      createdAt,
      chatId_,
      status_
    )
  }

  /**
   * COUNT(*) always yields exactly one row, so getLong(0) gives 0 rather than null when nothing
   * matches, for example for a chatId with no messages.
   */
  public fun countChatMessagesWithChatId(
    chatId: String,
    role: Role,
    status: ChatMessageStatus,
  ): Query<Long> = CountChatMessagesWithChatIdQuery(chatId, role, status) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Same count as above, but across every chat, filtered only by role and status.
   */
  public fun countAllChatMessages(role: Role, status: ChatMessageStatus): Query<Long> =
      CountAllChatMessagesQuery(role, status) { cursor ->
    cursor.getLong(0)!!
  }

  public fun insertChatMessage(
    id: String,
    content: String,
    role: Role,
    createdAt: Instant,
    chatId: String,
    status: ChatMessageStatus,
  ): QueryResult<Long> {
    // The integer is the statement identifier handed to the driver, and notifyQueries below reuses
    // it. The final 6 is the number of bound parameters and must equal the number of placeholders.
    val result = driver.execute(-324285419, """
        |INSERT INTO ChatMessageEntity(id, content, role, createdAt, chatId, status)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
          // parameterIndex starts at 0 and increases after each bind, so the bind order must match
          // the column order in the VALUES list.
          var parameterIndex = 0
          bindString(parameterIndex++, id)
          bindString(parameterIndex++, content)
          bindString(parameterIndex++, ChatMessageEntityAdapter.roleAdapter.encode(role))
          bindString(parameterIndex++, ChatMessageEntityAdapter.createdAtAdapter.encode(createdAt))
          bindString(parameterIndex++, chatId)
          bindString(parameterIndex++, ChatMessageEntityAdapter.statusAdapter.encode(status))
        }
    // Emitting the table name wakes every listener that a read query added under
    // "ChatMessageEntity".
    notifyQueries(-324285419) { emit ->
      emit("ChatMessageEntity")
    }
    return result
  }

  /**
   * The parameters bind as content and then id, which matches SET before WHERE in the SQL.
   */
  public fun updateChatMessageContent(content: String, id: String): QueryResult<Long> {
    val result = driver.execute(816005300, """
        |UPDATE ChatMessageEntity
        |SET content = ?
        |WHERE id = ?
        """.trimMargin(), 2) {
          var parameterIndex = 0
          bindString(parameterIndex++, content)
          bindString(parameterIndex++, id)
        }
    notifyQueries(816005300) { emit ->
      emit("ChatMessageEntity")
    }
    return result
  }

  /**
   * The status is stored in the same encoded form the read queries bind for their comparisons, so
   * both must go through the one statusAdapter.
   */
  public fun updateChatMessageStatus(status: ChatMessageStatus, id: String): QueryResult<Long> {
    val result = driver.execute(627167319, """
        |UPDATE ChatMessageEntity
        |SET status = ?
        |WHERE id = ?
        """.trimMargin(), 2) {
          var parameterIndex = 0
          bindString(parameterIndex++, ChatMessageEntityAdapter.statusAdapter.encode(status))
          bindString(parameterIndex++, id)
        }
    notifyQueries(627167319) { emit ->
      emit("ChatMessageEntity")
    }
    return result
  }

  public fun deleteChatMessage(id: String): QueryResult<Long> {
    val result = driver.execute(1607933411, """
        |DELETE FROM ChatMessageEntity
        |WHERE id = ?
        """.trimMargin(), 1) {
          var parameterIndex = 0
          bindString(parameterIndex++, id)
        }
    // Listeners are notified after every delete call, even when no row had the given id.
    notifyQueries(1607933411) { emit ->
      emit("ChatMessageEntity")
    }
    return result
  }

  /**
   * Being an inner class lets the query reach the outer driver and adapter. chatId is kept so that
   * each execution binds the same value again.
   */
  private inner class GetChatMessagesWithChatIdQuery<out T : Any>(
    public val chatId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listeners are keyed by table name, so any write that emits "ChatMessageEntity" reaches them.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("ChatMessageEntity", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatMessageEntity", listener = listener)
    }

    /**
     * This mapper walks the cursor and is supplied by Query when the caller executes it. It is
     * separate from the row mapper given to the constructor, and the trailing 1 is the placeholder
     * count.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1638599122, """
    |SELECT ChatMessageEntity.id, ChatMessageEntity.content, ChatMessageEntity.role, ChatMessageEntity.createdAt, ChatMessageEntity.chatId, ChatMessageEntity.status
    |FROM ChatMessageEntity
    |WHERE chatId = ?
    |ORDER BY createdAt ASC
    """.trimMargin(), mapper, 1) {
      // Binding happens on each execution, so re-running the query after a notification uses the
      // same chatId.
      var parameterIndex = 0
      bindString(parameterIndex++, chatId)
    }

    override fun toString(): String = "ChatMessageEntity.sq:getChatMessagesWithChatId"
  }

  /**
   * Both filter values are stored so that every re-execution binds them again.
   */
  private inner class GetChatMessagesWithChatIdAndStatusQuery<out T : Any>(
    public val chatId: String,
    public val status: ChatMessageStatus,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatMessageEntity", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatMessageEntity", listener = listener)
    }

    /**
     * status is encoded with the adapter before binding, because the column holds the encoded
     * string, not the enum.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-835634441, """
    |SELECT ChatMessageEntity.id, ChatMessageEntity.content, ChatMessageEntity.role, ChatMessageEntity.createdAt, ChatMessageEntity.chatId, ChatMessageEntity.status
    |FROM ChatMessageEntity
    |WHERE chatId = ? AND status = ?
    """.trimMargin(), mapper, 2) {
      var parameterIndex = 0
      bindString(parameterIndex++, chatId)
      bindString(parameterIndex++, ChatMessageEntityAdapter.statusAdapter.encode(status))
    }

    override fun toString(): String = "ChatMessageEntity.sq:getChatMessagesWithChatIdAndStatus"
  }

  /**
   * The count query keeps all three filter values for re-execution; the WHERE clause combines them
   * with AND.
   */
  private inner class CountChatMessagesWithChatIdQuery<out T : Any>(
    public val chatId: String,
    public val role: Role,
    public val status: ChatMessageStatus,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatMessageEntity", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatMessageEntity", listener = listener)
    }

    /**
     * The binding order is chatId, then role, then status, matching the three placeholders; role
     * and status are encoded as on insert.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-2034710773, """
    |SELECT COUNT(*)
    |FROM ChatMessageEntity
    |WHERE chatId = ? AND role = ? AND status = ?
    """.trimMargin(), mapper, 3) {
      var parameterIndex = 0
      bindString(parameterIndex++, chatId)
      bindString(parameterIndex++, ChatMessageEntityAdapter.roleAdapter.encode(role))
      bindString(parameterIndex++, ChatMessageEntityAdapter.statusAdapter.encode(status))
    }

    override fun toString(): String = "ChatMessageEntity.sq:countChatMessagesWithChatId"
  }

  /**
   * The count has no chat filter, so any change to any chat's messages notifies its listeners.
   */
  private inner class CountAllChatMessagesQuery<out T : Any>(
    public val role: Role,
    public val status: ChatMessageStatus,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("ChatMessageEntity", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("ChatMessageEntity", listener = listener)
    }

    /**
     * The two placeholders take the encoded role and then the encoded status, in that order.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-507059049, """
    |SELECT COUNT(*)
    |FROM ChatMessageEntity
    |WHERE role = ? AND status = ?
    """.trimMargin(), mapper, 2) {
      var parameterIndex = 0
      bindString(parameterIndex++, ChatMessageEntityAdapter.roleAdapter.encode(role))
      bindString(parameterIndex++, ChatMessageEntityAdapter.statusAdapter.encode(status))
    }

    /**
     * This label names the source query and is what the object prints as.
     */
    override fun toString(): String = "ChatMessageEntity.sq:countAllChatMessages"
  }
}
