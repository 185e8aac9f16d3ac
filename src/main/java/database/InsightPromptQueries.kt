/*
 * Reads and writes InsightPrompt rows through a SqlDelight SqlDriver. Reads return lazy Query
 * objects, either mapped by a caller-supplied function or built into InsightPrompt. Writes run
 * immediately and then call notifyQueries with the InsightPrompt table name, so queries listening
 * on that table re-run.
 */
package database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

public class InsightPromptQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by position 0 to 4 in SELECT order; all but systemMessage are forced non-null
   * with !!, so a null there throws in the mapper.
   */
  public fun <T : Any> getPromptByType(insightType: String, mapper: (
    id: Long,
    insightType: String,
    promptText: String,
    systemMessage: String?,
    updatedAt: Long,
  ) -> T): Query<T> = GetPromptByTypeQuery(insightType) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getLong(4)!!
    )
  }

  public fun getPromptByType(insightType: String): Query<InsightPrompt> = getPromptByType(insightType) { id, insightType_, promptText, systemMessage, updatedAt ->
    InsightPrompt(
      id,
      insightType_,
      promptText,
      systemMessage,
      updatedAt
    )
  }

  /**
   * Builds its Query from the library's table-keyed factory rather than a private class, with the
   * same positional mapping and no filter.
   */
  public fun <T : Any> getAllPrompts(mapper: (
    id: Long,
    insightType: String,
    promptText: String,
    systemMessage: String?,
    updatedAt: Long,
  ) -> T): Query<T> = Query(917273881, arrayOf("InsightPrompt"), driver, "InsightPrompt.sq",
      "getAllPrompts",
      "SELECT InsightPrompt.id, InsightPrompt.insightType, InsightPrompt.promptText, InsightPrompt.systemMessage, InsightPrompt.updatedAt FROM InsightPrompt") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getLong(4)!!
    )
  }

  public fun getAllPrompts(): Query<InsightPrompt> = getAllPrompts { id, insightType, promptText, systemMessage, updatedAt ->
    InsightPrompt(
      id,
      insightType,
      promptText,
      systemMessage,
      updatedAt
    )
  }

  /**
   * Under SQLite's INSERT OR REPLACE, a row that would break a uniqueness constraint is deleted
   * before the new row goes in; id is not bound here.
   */
  public fun insertOrReplacePrompt(
    insightType: String,
    promptText: String,
    systemMessage: String?,
    updatedAt: Long,
  ): QueryResult<Long> {
    val result = driver.execute(-1553945199, """
        |INSERT OR REPLACE INTO InsightPrompt (insightType, promptText, systemMessage, updatedAt)
        |VALUES (?, ?, ?, ?)
        """.trimMargin(), 4) {
          var parameterIndex = 0
          bindString(parameterIndex++, insightType)
          bindString(parameterIndex++, promptText)
          bindString(parameterIndex++, systemMessage)
          bindLong(parameterIndex++, updatedAt)
        }
    // Notifying after the write makes both reads in this class re-execute if they are being
    // observed.
    notifyQueries(-1553945199) { emit ->
      emit("InsightPrompt")
    }
    return result
  }

  public fun deleteAllPrompts(): QueryResult<Long> {
    // With no WHERE clause, every prompt row is removed.
    val result = driver.execute(2018035748, """DELETE FROM InsightPrompt""", 0)
    notifyQueries(2018035748) { emit ->
      emit("InsightPrompt")
    }
    return result
  }

  private inner class GetPromptByTypeQuery<out T : Any>(
    public val insightType: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registration is keyed by table name, so any notification emitting InsightPrompt reaches this
     * query.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("InsightPrompt", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("InsightPrompt", listener = listener)
    }

    /**
     * The insightType captured at construction is bound on each run, so re-execution after a
     * notification repeats the same lookup.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-961529248,
        "SELECT InsightPrompt.id, InsightPrompt.insightType, InsightPrompt.promptText, InsightPrompt.systemMessage, InsightPrompt.updatedAt FROM InsightPrompt WHERE insightType = ?",
        mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, insightType)
    }

    override fun toString(): String = "InsightPrompt.sq:getPromptByType"
  }
}
