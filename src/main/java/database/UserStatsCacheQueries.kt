/*
 * Reads and writes a single-row statistics cache in SQLite through SQLDelight, always addressing
 * the row with id 1. getStats builds an observable Query over that row, while the three write
 * methods run statements directly on the driver. Each write then calls notifyQueries for the
 * UserStatsCache table, so any Query listening on that table re-runs. setLoadingState only changes
 * an existing row, so insertOrUpdateStats must run first for it to have any effect.
 */
package database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver

public class UserStatsCacheQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Reads columns by zero-based position in SELECT order. Every column is asserted non-null except
   * lastAppOpenTimestamp and memberSinceTimestamp, so a NULL in any other column throws during
   * mapping. The query yields no row after clearStats or before the first insert.
   */
  public fun <T : Any> getStats(mapper: (
    id: Long,
    timeSavedHours: Double,
    totalRecordingDuration: Double,
    totalRecordings: Long,
    currentStreak: Long,
    longestStreak: Long,
    lastAppOpenTimestamp: Long?,
    totalInsightsGenerated: Long,
    wordsGeneratedByAI: Long,
    novelPagesEquivalent: Long,
    memberSinceTimestamp: Long?,
    lastUpdated: Long,
    isLoading: Boolean,
  ) -> T): Query<T> = Query(660966500, arrayOf("UserStatsCache"), driver, "UserStatsCache.sq",
      "getStats", """
  |SELECT UserStatsCache.id, UserStatsCache.timeSavedHours, UserStatsCache.totalRecordingDuration, UserStatsCache.totalRecordings, UserStatsCache.currentStreak, UserStatsCache.longestStreak, UserStatsCache.lastAppOpenTimestamp, UserStatsCache.totalInsightsGenerated, UserStatsCache.wordsGeneratedByAI, UserStatsCache.novelPagesEquivalent, UserStatsCache.memberSinceTimestamp, UserStatsCache.lastUpdated, UserStatsCache.isLoading FROM UserStatsCache WHERE id = 1
  """.trimMargin(), { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getDouble(1)!!,
      cursor.getDouble(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10),
      cursor.getLong(11)!!,
      cursor.getBoolean(12)!!
    )
  }
)

  /**
   * Default mapper that copies each column into a UserStatsCache in the same order.
   */
  public fun getStats(): Query<UserStatsCache> = getStats { id, timeSavedHours,
      totalRecordingDuration, totalRecordings, currentStreak, longestStreak, lastAppOpenTimestamp,
      totalInsightsGenerated, wordsGeneratedByAI, novelPagesEquivalent, memberSinceTimestamp,
      lastUpdated, isLoading ->
    UserStatsCache(
      id,
      timeSavedHours,
      totalRecordingDuration,
      totalRecordings,
      currentStreak,
      longestStreak,
      lastAppOpenTimestamp,
      totalInsightsGenerated,
      wordsGeneratedByAI,
      novelPagesEquivalent,
      memberSinceTimestamp,
      lastUpdated,
      isLoading
    )
  }

  public fun insertOrUpdateStats(
    timeSavedHours: Double,
    totalRecordingDuration: Double,
    totalRecordings: Long,
    currentStreak: Long,
    longestStreak: Long,
    lastAppOpenTimestamp: Long?,
    totalInsightsGenerated: Long,
    wordsGeneratedByAI: Long,
    novelPagesEquivalent: Long,
    memberSinceTimestamp: Long?,
    lastUpdated: Long,
    isLoading: Boolean,
  ): QueryResult<Long> {
    // INSERT OR REPLACE with the fixed id 1 overwrites the existing row instead of adding a second
    // one; the 12 passed here must equal the number of placeholders.
    val result = driver.execute(-1089674017, """
        |INSERT OR REPLACE INTO UserStatsCache (
        |    id,
        |    timeSavedHours,
        |    totalRecordingDuration,
        |    totalRecordings,
        |    currentStreak,
        |    longestStreak,
        |    lastAppOpenTimestamp,
        |    totalInsightsGenerated,
        |    wordsGeneratedByAI,
        |    novelPagesEquivalent,
        |    memberSinceTimestamp,
        |    lastUpdated,
        |    isLoading
        |) VALUES (1, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 12) {
          // Binding indexes start at 0 and advance in column order, so reordering these calls
          // would store values in the wrong columns.
          var parameterIndex = 0
          bindDouble(parameterIndex++, timeSavedHours)
          bindDouble(parameterIndex++, totalRecordingDuration)
          bindLong(parameterIndex++, totalRecordings)
          bindLong(parameterIndex++, currentStreak)
          bindLong(parameterIndex++, longestStreak)
          // A null timestamp is stored as SQL NULL.
          bindLong(parameterIndex++, lastAppOpenTimestamp)
          bindLong(parameterIndex++, totalInsightsGenerated)
          bindLong(parameterIndex++, wordsGeneratedByAI)
          bindLong(parameterIndex++, novelPagesEquivalent)
          bindLong(parameterIndex++, memberSinceTimestamp)
          bindLong(parameterIndex++, lastUpdated)
          bindBoolean(parameterIndex++, isLoading)
        }
    // Must follow the write so observers of the UserStatsCache table reload the changed row.
    notifyQueries(-1089674017) { emit -> emit("UserStatsCache") }
    return result
  }

  public fun setLoadingState(isLoading: Boolean): QueryResult<Long> {
    // Affects zero rows when the row does not exist yet; the returned count shows this.
    val result = driver.execute(-1714015140, """UPDATE UserStatsCache SET isLoading = ? WHERE id = 1""", 1) {
          var parameterIndex = 0
          bindBoolean(parameterIndex++, isLoading)
        }
    notifyQueries(-1714015140) { emit -> emit("UserStatsCache") }
    return result
  }

  public fun clearStats(): QueryResult<Long> {
    // After this, getStats returns no row until insertOrUpdateStats runs again.
    val result = driver.execute(-349981427, """DELETE FROM UserStatsCache WHERE id = 1""", 0)
    notifyQueries(-349981427) { emit -> emit("UserStatsCache") }
    return result
  }
}
