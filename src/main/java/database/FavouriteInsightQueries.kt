/*
 * Wraps SQL access to the FavouriteInsight table over a SqlDriver. Read methods return Query
 * objects that run their SELECT only when executed and pass each row's four columns to a caller's
 * mapper, with overloads that build FavouriteInsight directly. Write methods run one statement
 * through the driver, then emit "FavouriteInsight" through notifyQueries. Queries listening on
 * that table name are then told to run again.
 */
package database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

public class FavouriteInsightQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Rows come back oldest first by createdAt. Columns 0, 2 and 3 are asserted non-null, so a null
   * id, insightType or createdAt throws, while remoteId may be null.
   */
  public fun <T : Any> getAllFavourites(mapper: (
    id: Long,
    remoteId: Long?,
    insightType: String,
    createdAt: Long,
  ) -> T): Query<T> = Query(-419327919, arrayOf("FavouriteInsight"), driver, "FavouriteInsight.sq",
      "getAllFavourites", "SELECT FavouriteInsight.id, FavouriteInsight.remoteId, FavouriteInsight.insightType, FavouriteInsight.createdAt FROM FavouriteInsight ORDER BY createdAt ASC") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2)!!,
      cursor.getLong(3)!!
    )
  }

  public fun getAllFavourites(): Query<FavouriteInsight> = getAllFavourites { id, remoteId,
      insightType, createdAt ->
    FavouriteInsight(
      id,
      remoteId,
      insightType,
      createdAt
    )
  }

  /**
   * Uses the same column mapping as getAllFavourites, but only rows whose insightType equals the
   * argument are returned.
   */
  public fun <T : Any> getFavouriteByInsightType(insightType: String, mapper: (
    id: Long,
    remoteId: Long?,
    insightType: String,
    createdAt: Long,
  ) -> T): Query<T> = GetFavouriteByInsightTypeQuery(insightType) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1),
      cursor.getString(2)!!,
      cursor.getLong(3)!!
    )
  }

  /**
   * The lambda parameter is named insightType_ so it does not shadow the function's insightType
   * argument.
   */
  public fun getFavouriteByInsightType(insightType: String): Query<FavouriteInsight> =
      getFavouriteByInsightType(insightType) { id, remoteId, insightType_, createdAt ->
    FavouriteInsight(
      id,
      remoteId,
      insightType_,
      createdAt
    )
  }

  public fun insertFavourite(
    remoteId: Long?,
    insightType: String,
    createdAt: Long,
  ): QueryResult<Long> {
    // INSERT OR IGNORE skips a row that breaks a table constraint without raising an error.
    val result = driver.execute(459332564, """INSERT OR IGNORE INTO FavouriteInsight(remoteId, insightType, createdAt) VALUES (?, ?, ?)""", 3) {
      // The index starts at 0 and rises after each bind, so bind order must match the placeholder
      // order.
      var parameterIndex = 0
      bindLong(parameterIndex++, remoteId)
      bindString(parameterIndex++, insightType)
      bindLong(parameterIndex++, createdAt)
    }
    // Notification runs after the statement even when the insert was ignored, so listeners may
    // re-run with unchanged data.
    notifyQueries(459332564) { emit ->
      emit("FavouriteInsight")
    }
    return result
  }

  public fun deleteFavouriteByInsightType(insightType: String): QueryResult<Long> {
    // Deletes every row with the given insightType, and still notifies when nothing matched.
    val result = driver.execute(-968667111, """DELETE FROM FavouriteInsight WHERE insightType = ?""", 1) {
          var parameterIndex = 0
          bindString(parameterIndex++, insightType)
        }
    notifyQueries(-968667111) { emit ->
      emit("FavouriteInsight")
    }
    return result
  }

  public fun deleteAllFavourites(): QueryResult<Long> {
    val result = driver.execute(-531318428, """DELETE FROM FavouriteInsight""", 0)
    notifyQueries(-531318428) { emit ->
      emit("FavouriteInsight")
    }
    return result
  }

  public fun updateRemoteId(remoteId: Long?, insightType: String): QueryResult<Long> {
    // Passing null clears remoteId. No row changes when no row has that insightType.
    val result = driver.execute(-1170628218, """UPDATE FavouriteInsight SET remoteId = ? WHERE insightType = ?""", 2) {
          var parameterIndex = 0
          bindLong(parameterIndex++, remoteId)
          bindString(parameterIndex++, insightType)
        }
    notifyQueries(-1170628218) { emit ->
      emit("FavouriteInsight")
    }
    return result
  }

  /**
   * Keeps insightType so that each execute binds the same value again.
   */
  private inner class GetFavouriteByInsightTypeQuery<out T : Any>(
    public val insightType: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Registers on the table name that the write methods emit, which is how those writes reach
     * this query.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("FavouriteInsight", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("FavouriteInsight", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(228914124, """SELECT FavouriteInsight.id, FavouriteInsight.remoteId, FavouriteInsight.insightType, FavouriteInsight.createdAt FROM FavouriteInsight WHERE insightType = ?""",
        mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, insightType)
    }

    override fun toString(): String = "FavouriteInsight.sq:getFavouriteByInsightType"
  }
}
