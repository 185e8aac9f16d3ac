/*
 * Wraps SQL reads and writes on the RecordingInsight table behind a SqlDriver and turns each
 * cursor row into objects of the caller's choice. Each read builds a Query whose inner class holds
 * the bound arguments and runs the SQL only when executed, subscribing listeners under the table
 * key "RecordingInsight". Each write runs its statement at once and then calls notifyQueries with
 * that same key, so every live Query over the table is told to re-run. The createdAt column is
 * stored as a Long and converted through the adapter's createdAtAdapter in both directions. Rows
 * are told apart by localRecordingId, insightType and targetLanguage, where a null language marks
 * the untranslated original.
 */
package database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement
import kotlinx.datetime.LocalDateTime

/**
 * Holds the column adapter; transaction support comes from TransacterImpl over the same driver
 * that the reads and writes use.
 */
public class RecordingInsightQueries(
  driver: SqlDriver,
  private val RecordingInsightAdapter: RecordingInsight.Adapter,
) : TransacterImpl(driver) {
  /**
   * Reads columns by position, in the order the SELECT of GetInsightsByRecordingIdQuery lists
   * them. The five !! reads expect non-null values, while column 5, targetLanguage, may be null
   * and is passed as is. Rows come newest first by createdAt.
   */
  public fun <T : Any> getInsightsByRecordingId(localRecordingId: Long, mapper: (
    id: Long,
    localRecordingId: Long,
    insightType: String,
    content: String,
    createdAt: LocalDateTime,
    targetLanguage: String?,
  ) -> T): Query<T> = GetInsightsByRecordingIdQuery(localRecordingId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      RecordingInsightAdapter.createdAtAdapter.decode(cursor.getLong(4)!!),
      cursor.getString(5)
    )
  }

  /**
   * Default overload that fills RecordingInsight directly; the trailing underscore on
   * localRecordingId_ keeps the lambda parameter from shadowing the method argument.
   */
  public fun getInsightsByRecordingId(localRecordingId: Long): Query<RecordingInsight> =
      getInsightsByRecordingId(localRecordingId) { id, localRecordingId_, insightType, content,
      createdAt, targetLanguage ->
    RecordingInsight(
      id,
      localRecordingId_,
      insightType,
      content,
      createdAt,
      targetLanguage
    )
  }

  /**
   * Returns at most one row because of LIMIT 1. With no ORDER BY, when a recording has the same
   * type in several languages, the query text does not decide which row comes back; the
   * AndLanguage variant pins the language.
   */
  public fun <T : Any> getInsightByTypeAndRecordingId(
    localRecordingId: Long,
    insightType: String,
    mapper: (
      id: Long,
      localRecordingId: Long,
      insightType: String,
      content: String,
      createdAt: LocalDateTime,
      targetLanguage: String?,
    ) -> T,
  ): Query<T> = GetInsightByTypeAndRecordingIdQuery(localRecordingId, insightType) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      RecordingInsightAdapter.createdAtAdapter.decode(cursor.getLong(4)!!),
      cursor.getString(5)
    )
  }

  public fun getInsightByTypeAndRecordingId(localRecordingId: Long, insightType: String):
      Query<RecordingInsight> = getInsightByTypeAndRecordingId(localRecordingId, insightType) {
      id, localRecordingId_, insightType_, content, createdAt, targetLanguage ->
    RecordingInsight(
      id,
      localRecordingId_,
      insightType_,
      content,
      createdAt,
      targetLanguage
    )
  }

  /**
   * targetLanguage chooses the SQL text as well as the bound value: null selects the untranslated
   * row, and a code such as "de" selects that translation.
   */
  public fun <T : Any> getInsightByTypeAndRecordingIdAndLanguage(
    localRecordingId: Long,
    insightType: String,
    targetLanguage: String?,
    mapper: (
      id: Long,
      localRecordingId: Long,
      insightType: String,
      content: String,
      createdAt: LocalDateTime,
      targetLanguage: String?,
    ) -> T,
  ): Query<T> = GetInsightByTypeAndRecordingIdAndLanguageQuery(localRecordingId, insightType,
      targetLanguage) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      RecordingInsightAdapter.createdAtAdapter.decode(cursor.getLong(4)!!),
      cursor.getString(5)
    )
  }

  public fun getInsightByTypeAndRecordingIdAndLanguage(
    localRecordingId: Long,
    insightType: String,
    targetLanguage: String?,
  ): Query<RecordingInsight> = getInsightByTypeAndRecordingIdAndLanguage(localRecordingId,
      insightType, targetLanguage) { id, localRecordingId_, insightType_, content, createdAt,
      targetLanguage_ ->
    RecordingInsight(
      id,
      localRecordingId_,
      insightType_,
      content,
      createdAt,
      targetLanguage_
    )
  }

  /**
   * Reads only rows whose type is the literal 'translate', newest first; the type is fixed in the
   * SQL rather than bound.
   */
  public fun <T : Any> getTranslationsByRecordingId(localRecordingId: Long, mapper: (
    id: Long,
    localRecordingId: Long,
    insightType: String,
    content: String,
    createdAt: LocalDateTime,
    targetLanguage: String?,
  ) -> T): Query<T> = GetTranslationsByRecordingIdQuery(localRecordingId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      RecordingInsightAdapter.createdAtAdapter.decode(cursor.getLong(4)!!),
      cursor.getString(5)
    )
  }

  public fun getTranslationsByRecordingId(localRecordingId: Long): Query<RecordingInsight> =
      getTranslationsByRecordingId(localRecordingId) { id, localRecordingId_, insightType, content,
      createdAt, targetLanguage ->
    RecordingInsight(
      id,
      localRecordingId_,
      insightType,
      content,
      createdAt,
      targetLanguage
    )
  }

  /**
   * COUNT(*) yields exactly one row even when nothing matches, so the result is 0 and never empty.
   */
  public fun countInsightsByType(insightType: String): Query<Long> = CountInsightsByTypeQuery(insightType) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Returns the ids of rows for this recording and type that have no targetLanguage; an empty
   * result means there is no original of that type.
   */
  public fun getUntranslatedInsightIds(localRecordingId: Long, insightType: String): Query<Long> =
      GetUntranslatedInsightIdsQuery(localRecordingId, insightType) { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Lists the languages present for a recording and type, leaving out the original (null) and any
   * language value that starts with 'custom:'; each row yields one string.
   */
  public fun getTranslatedLanguagesForType(localRecordingId: Long, insightType: String):
      Query<String> = GetTranslatedLanguagesForTypeQuery(localRecordingId, insightType) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Built straight from the Query factory with fixed SQL because it takes no arguments; it still
   * listens on the RecordingInsight key, so every write re-runs it.
   */
  public fun getTotalInsightsCount(): Query<Long> = Query(-1_168_400_590, arrayOf("RecordingInsight"),
      driver, "RecordingInsight.sq", "getTotalInsightsCount",
      "SELECT COUNT(*) FROM RecordingInsight") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * SUM returns NULL over zero rows, which would make getLong(0)!! throw; COALESCE turns that into
   * 0. For two rows whose contents are 3 and 5 characters long, the result is 8.
   */
  public fun getTotalCharacterCount(): Query<Long> = Query(712_972_776, arrayOf("RecordingInsight"),
      driver, "RecordingInsight.sq", "getTotalCharacterCount",
      "SELECT COALESCE(SUM(LENGTH(content)), 0) FROM RecordingInsight") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * head holds the first 600 characters of each original summary, since substr counts from 1. A
   * 1,000-character summary yields its first 600, and a shorter one is returned whole. Translated
   * summaries are excluded by targetLanguage IS NULL.
   */
  public fun <T : Any> getSummaryPreviews(mapper: (localRecordingId: Long, head: String) -> T):
      Query<T> = Query(-1_585_996_657, arrayOf("RecordingInsight"), driver, "RecordingInsight.sq",
      "getSummaryPreviews", """
  |SELECT localRecordingId, substr(content, 1, 600) AS head
  |FROM RecordingInsight
  |WHERE insightType = 'summary' AND targetLanguage IS NULL
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!
    )
  }

  /**
   * Default overload that packs each row into GetSummaryPreviews.
   */
  public fun getSummaryPreviews(): Query<GetSummaryPreviews> = getSummaryPreviews { localRecordingId, head ->
    GetSummaryPreviews(
      localRecordingId,
      head
    )
  }

  /**
   * Uses INSERT OR REPLACE, so when the new row clashes with a uniqueness constraint, SQLite
   * deletes the existing row and then inserts instead of failing. id is nullable and is bound
   * exactly as given.
   */
  public fun insertInsight(
    id: Long?,
    localRecordingId: Long,
    insightType: String,
    content: String,
    createdAt: LocalDateTime,
    targetLanguage: String?,
  ): QueryResult<Long> {
    val result = driver.execute(-1_356_805_429, """
        |INSERT OR REPLACE INTO RecordingInsight (
        |    id,
        |    localRecordingId,
        |    insightType,
        |    content,
        |    createdAt,
        |    targetLanguage
        |) VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
      // Positions start at 0 and advance once per bind, so the binds must stay in the same order
      // as the six placeholders.
      var parameterIndex = 0
      bindLong(parameterIndex++, id)
      bindLong(parameterIndex++, localRecordingId)
      bindString(parameterIndex++, insightType)
      bindString(parameterIndex++, content)
      // createdAt is stored as the Long produced by the adapter, the same form that decode reads
      // back in the select mappers.
      bindLong(parameterIndex++, RecordingInsightAdapter.createdAtAdapter.encode(createdAt))
      bindString(parameterIndex++, targetLanguage)
    }
    // Runs after the write so that listeners on the RecordingInsight key re-execute their queries
    // and see the new row.
    notifyQueries(-1_356_805_429) { emit ->
      emit("RecordingInsight")
    }
    // Returns whatever driver.execute produced, which in SQLDelight drivers is the count of
    // affected rows.
    return result
  }

  /**
   * Deletes every row of the type for the recording whatever its targetLanguage, so the original
   * and its translations go together; deleteInsightWithLanguage removes a single language.
   */
  public fun deleteInsight(localRecordingId: Long, insightType: String): QueryResult<Long> {
    val result = driver.execute(-1_050_070_119,
        """
        |DELETE FROM RecordingInsight 
        |WHERE localRecordingId = ? AND insightType = ?
        """.trimMargin(), 2) {
          var parameterIndex = 0
          bindLong(parameterIndex++, localRecordingId)
          bindString(parameterIndex++, insightType)
        }
    notifyQueries(-1_050_070_119) { emit ->
      emit("RecordingInsight")
    }
    return result
  }

  public fun deleteInsightWithLanguage(
    localRecordingId: Long,
    insightType: String,
    targetLanguage: String?,
  ): QueryResult<Long> {
    // The identifier is null because the SQL text differs with targetLanguage, so one cached
    // statement could not serve both forms. SQL's = never matches NULL, so a null language needs
    // IS ?: with null bound, IS removes the original, and with "fr" bound, = removes only the
    // French row.
    val result = driver.execute(null,
        """
        |DELETE FROM RecordingInsight 
        |WHERE localRecordingId = ? AND insightType = ? AND targetLanguage ${ if (targetLanguage == null) "IS" else "=" } ?
        """.trimMargin(), 3) {
          var parameterIndex = 0
          bindLong(parameterIndex++, localRecordingId)
          bindString(parameterIndex++, insightType)
          // bindString accepts null here; in the IS form, that null is what matches the
          // untranslated row.
          bindString(parameterIndex++, targetLanguage)
        }
    notifyQueries(-764_318_601) { emit ->
      emit("RecordingInsight")
    }
    return result
  }

  /**
   * Removes every insight of every type and language for one recording.
   */
  public fun deleteAllInsightsForRecording(localRecordingId: Long): QueryResult<Long> {
    val result = driver.execute(-1_324_193_819,
        """
        |DELETE FROM RecordingInsight 
        |WHERE localRecordingId = ?
        """.trimMargin(), 1) {
          var parameterIndex = 0
          bindLong(parameterIndex++, localRecordingId)
        }
    notifyQueries(-1_324_193_819) { emit ->
      emit("RecordingInsight")
    }
    return result
  }

  /**
   * Changes content on every row of this type for the recording, translations included, and leaves
   * createdAt as it was.
   */
  public fun updateInsightContent(
    content: String,
    localRecordingId: Long,
    insightType: String,
  ): QueryResult<Long> {
    val result = driver.execute(-456_789_698,
        """
        |UPDATE RecordingInsight 
        |SET content = ? 
        |WHERE localRecordingId = ? AND insightType = ?
        """.trimMargin(), 3) {
          var parameterIndex = 0
          // content is bound first because its placeholder in SET comes before the two in WHERE.
          bindString(parameterIndex++, content)
          bindLong(parameterIndex++, localRecordingId)
          bindString(parameterIndex++, insightType)
        }
    notifyQueries(-456_789_698) { emit ->
      emit("RecordingInsight")
    }
    return result
  }

  public fun updateInsightContentWithLanguage(
    content: String,
    localRecordingId: Long,
    insightType: String,
    targetLanguage: String?,
  ): QueryResult<Long> {
    // Uses the same null-versus-value choice as deleteInsightWithLanguage: null updates the
    // original row and a code updates only that translation. The null identifier keeps the two SQL
    // forms from sharing a cached statement.
    val result = driver.execute(null,
        """
        |UPDATE RecordingInsight 
        |SET content = ? 
        |WHERE localRecordingId = ? AND insightType = ? AND targetLanguage ${ if (targetLanguage == null) "IS" else "=" } ?
        """.trimMargin(), 4) {
          var parameterIndex = 0
          bindString(parameterIndex++, content)
          bindLong(parameterIndex++, localRecordingId)
          bindString(parameterIndex++, insightType)
          bindString(parameterIndex++, targetLanguage)
        }
    notifyQueries(1_108_204_188) { emit ->
      emit("RecordingInsight")
    }
    return result
  }

  /**
   * Rewrites only the untranslated row of a type, refreshing both content and createdAt, while
   * translations keep their old text. If no such row exists, nothing changes and nothing is
   * inserted.
   */
  public fun replaceUntranslatedInsight(
    content: String,
    createdAt: LocalDateTime,
    localRecordingId: Long,
    insightType: String,
  ): QueryResult<Long> {
    val result = driver.execute(-163_766_167, """
        |UPDATE RecordingInsight
        |SET content = ?, createdAt = ?
        |WHERE localRecordingId = ? AND insightType = ? AND targetLanguage IS NULL
        """.trimMargin(), 4) {
      var parameterIndex = 0
      bindString(parameterIndex++, content)
      // Bind order follows the placeholders: the two SET values first, then localRecordingId and
      // insightType for WHERE.
      bindLong(parameterIndex++, RecordingInsightAdapter.createdAtAdapter.encode(createdAt))
      bindLong(parameterIndex++, localRecordingId)
      bindString(parameterIndex++, insightType)
    }
    notifyQueries(-163_766_167) { emit ->
      emit("RecordingInsight")
    }
    return result
  }

  /**
   * Each inner query class keeps its bound arguments, registers listeners on the RecordingInsight
   * table key, and runs its SQL anew on every execute call, so results reflect the table at that
   * moment.
   */
  private inner class GetInsightsByRecordingIdQuery<out T : Any>(
    public val localRecordingId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RecordingInsight", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RecordingInsight", listener = listener)
    }

    /**
     * The trailing 1 is the number of placeholders the driver prepares the statement for, and it
     * must match the binds below.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_715_985_256,
        """
    |SELECT RecordingInsight.id, RecordingInsight.localRecordingId, RecordingInsight.insightType, RecordingInsight.content, RecordingInsight.createdAt, RecordingInsight.targetLanguage FROM RecordingInsight 
    |WHERE localRecordingId = ?
    |ORDER BY createdAt DESC
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, localRecordingId)
    }

    /**
     * The text names the source file and query label and is what printing this Query shows.
     */
    override fun toString(): String = "RecordingInsight.sq:getInsightsByRecordingId"
  }

  private inner class GetInsightByTypeAndRecordingIdQuery<out T : Any>(
    public val localRecordingId: Long,
    public val insightType: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RecordingInsight", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RecordingInsight", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_062_050_052,
        """
    |SELECT RecordingInsight.id, RecordingInsight.localRecordingId, RecordingInsight.insightType, RecordingInsight.content, RecordingInsight.createdAt, RecordingInsight.targetLanguage FROM RecordingInsight 
    |WHERE localRecordingId = ? AND insightType = ?
    |LIMIT 1
    """.trimMargin(), mapper, 2) {
      var parameterIndex = 0
      bindLong(parameterIndex++, localRecordingId)
      bindString(parameterIndex++, insightType)
    }

    override fun toString(): String = "RecordingInsight.sq:getInsightByTypeAndRecordingId"
  }

  private inner class GetInsightByTypeAndRecordingIdAndLanguageQuery<out T : Any>(
    public val localRecordingId: Long,
    public val insightType: String,
    public val targetLanguage: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RecordingInsight", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RecordingInsight", listener = listener)
    }

    /**
     * The SQL is rebuilt on each execute from the stored targetLanguage, giving IS ? for null and
     * = ? for a value; the null identifier means the statement is not cached by id.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null,
        """
    |SELECT RecordingInsight.id, RecordingInsight.localRecordingId, RecordingInsight.insightType, RecordingInsight.content, RecordingInsight.createdAt, RecordingInsight.targetLanguage FROM RecordingInsight 
    |WHERE localRecordingId = ? AND insightType = ? AND targetLanguage ${ if (targetLanguage == null) "IS" else "=" } ?
    |LIMIT 1
    """.trimMargin(), mapper, 3) {
      var parameterIndex = 0
      bindLong(parameterIndex++, localRecordingId)
      bindString(parameterIndex++, insightType)
      bindString(parameterIndex++, targetLanguage)
    }

    override fun toString(): String =
        "RecordingInsight.sq:getInsightByTypeAndRecordingIdAndLanguage"
  }

  private inner class GetTranslationsByRecordingIdQuery<out T : Any>(
    public val localRecordingId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RecordingInsight", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RecordingInsight", listener = listener)
    }

    /**
     * The 'translate' filter is part of the SQL text, so only localRecordingId is bound.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_341_948_687,
        """
    |SELECT RecordingInsight.id, RecordingInsight.localRecordingId, RecordingInsight.insightType, RecordingInsight.content, RecordingInsight.createdAt, RecordingInsight.targetLanguage FROM RecordingInsight 
    |WHERE localRecordingId = ? AND insightType = 'translate'
    |ORDER BY createdAt DESC
    """.trimMargin(), mapper, 1) {
      var parameterIndex = 0
      bindLong(parameterIndex++, localRecordingId)
    }

    override fun toString(): String = "RecordingInsight.sq:getTranslationsByRecordingId"
  }

  private inner class CountInsightsByTypeQuery<out T : Any>(
    public val insightType: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RecordingInsight", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RecordingInsight", listener = listener)
    }

    /**
     * The SQL fits on one line, so it needs no trimMargin.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_429_467_655,
        """SELECT COUNT(*) FROM RecordingInsight WHERE insightType = ?""", mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, insightType)
    }

    override fun toString(): String = "RecordingInsight.sq:countInsightsByType"
  }

  private inner class GetUntranslatedInsightIdsQuery<out T : Any>(
    public val localRecordingId: Long,
    public val insightType: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RecordingInsight", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RecordingInsight", listener = listener)
    }

    /**
     * Returns an empty list when the recording has only translated rows of this type, or none at
     * all.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_212_971_343,
        """
    |SELECT id FROM RecordingInsight
    |WHERE localRecordingId = ? AND insightType = ? AND targetLanguage IS NULL
    """.trimMargin(), mapper, 2) {
      var parameterIndex = 0
      bindLong(parameterIndex++, localRecordingId)
      bindString(parameterIndex++, insightType)
    }

    override fun toString(): String = "RecordingInsight.sq:getUntranslatedInsightIds"
  }

  private inner class GetTranslatedLanguagesForTypeQuery<out T : Any>(
    public val localRecordingId: Long,
    public val insightType: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RecordingInsight", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RecordingInsight", listener = listener)
    }

    /**
     * NOT LIKE 'custom:%' drops values with that prefix. SQLite's LIKE ignores ASCII case by
     * default, so 'Custom:x' is dropped as well.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_938_337_760,
        """
    |SELECT targetLanguage FROM RecordingInsight
    |WHERE localRecordingId = ? AND insightType = ? AND targetLanguage IS NOT NULL AND targetLanguage NOT LIKE 'custom:%'
    """.trimMargin(), mapper, 2) {
      var parameterIndex = 0
      bindLong(parameterIndex++, localRecordingId)
      bindString(parameterIndex++, insightType)
    }

    override fun toString(): String = "RecordingInsight.sq:getTranslatedLanguagesForType"
  }
}
