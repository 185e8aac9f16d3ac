/*
 * Reads and writes rows of the UsageCounter table through a SQLDelight SqlDriver, where each row
 * tracks a used amount against a tier limit for one counter type within a period given as epoch
 * start and end values. Reads return lazy Query objects that run their SELECT only when executed,
 * and they re-run when the "UsageCounter" table is reported as changed. Every write runs one SQL
 * statement, then calls notifyQueries for "UsageCounter" so those listening queries refresh.
 * Parameters are bound by position, so each bind index must match the placeholder order in the SQL
 * text.
 */
package database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

public class UsageCounterQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * The cursor columns are read by index 0 to 6 in the SELECT column order, and each is asserted
   * non-null, so a NULL value in any column throws when the row is mapped.
   */
  public fun <T : Any> getUsageCounter(counterType: String, mapper: (
    id: Long,
    counterType: String,
    used: Double,
    tierLimit: Double,
    periodStartEpoch: Long,
    periodEndEpoch: Long,
    lastSyncedAt: Long,
  ) -> T): Query<T> = GetUsageCounterQuery(counterType) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getDouble(2)!!,
      cursor.getDouble(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!
    )
  }

  /**
   * Builds the generated UsageCounter row type. The lambda parameter is named counterType_ so it
   * does not shadow the method's counterType argument.
   */
  public fun getUsageCounter(counterType: String): Query<UsageCounter> = getUsageCounter(counterType)
      { id, counterType_, used, tierLimit, periodStartEpoch, periodEndEpoch, lastSyncedAt ->
    UsageCounter(
      id,
      counterType_,
      used,
      tierLimit,
      periodStartEpoch,
      periodEndEpoch,
      lastSyncedAt
    )
  }

  /**
   * Returns every row with no filter and no ORDER BY, so the row order is whatever SQLite returns.
   * The "UsageCounter" table key ties this query to the notifications sent by the write methods.
   */
  public fun <T : Any> getAllUsageCounters(mapper: (
    id: Long,
    counterType: String,
    used: Double,
    tierLimit: Double,
    periodStartEpoch: Long,
    periodEndEpoch: Long,
    lastSyncedAt: Long,
  ) -> T): Query<T> = Query(812440197, arrayOf("UsageCounter"), driver, "UsageCounter.sq",
      "getAllUsageCounters",
      "SELECT UsageCounter.id, UsageCounter.counterType, UsageCounter.used, UsageCounter.tierLimit, UsageCounter.periodStartEpoch, UsageCounter.periodEndEpoch, UsageCounter.lastSyncedAt FROM UsageCounter")
      { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getDouble(2)!!,
      cursor.getDouble(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!
    )
  }

  public fun getAllUsageCounters(): Query<UsageCounter> = getAllUsageCounters(
      { id, counterType, used, tierLimit, periodStartEpoch, periodEndEpoch, lastSyncedAt ->
    UsageCounter(
      id,
      counterType,
      used,
      tierLimit,
      periodStartEpoch,
      periodEndEpoch,
      lastSyncedAt
    )
  })

  public fun updateUsageCounter(
    used: Double,
    tierLimit: Double,
    periodStartEpoch: Long,
    periodEndEpoch: Long,
    lastSyncedAt: Long,
    counterType: String,
  ): QueryResult<Long> {
    // Overwrites all stored fields of the matching row. The result is the driver-reported row
    // count, which is zero, with no row inserted, when no row has that counterType.
    val result = driver.execute(1062604044, """
        |UPDATE UsageCounter
        |SET used = ?, tierLimit = ?, periodStartEpoch = ?, periodEndEpoch = ?, lastSyncedAt = ?
        |WHERE counterType = ?
        """.trimMargin(), 6) {
      bindDouble(0, used)
      bindDouble(1, tierLimit)
      bindLong(2, periodStartEpoch)
      bindLong(3, periodEndEpoch)
      bindLong(4, lastSyncedAt)
      bindString(5, counterType)
    }
    // Without this call, live queries on the table would keep showing the old values.
    notifyQueries(1062604044) { emit ->
      emit("UsageCounter")
    }
    return result
  }

  public fun upsertUsageCounter(
    counterType: String,
    used: Double,
    tierLimit: Double,
    periodStartEpoch: Long,
    periodEndEpoch: Long,
    lastSyncedAt: Long,
  ): QueryResult<Long> {
    // The id is not bound and is left to the table. Under SQLite's OR REPLACE, a row that
    // conflicts with a uniqueness constraint is deleted and a new one is inserted, rather than
    // being updated in place.
    val result = driver.execute(339838066, """
        |INSERT OR REPLACE INTO UsageCounter (counterType, used, tierLimit, periodStartEpoch, periodEndEpoch, lastSyncedAt)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
      bindString(0, counterType)
      bindDouble(1, used)
      bindDouble(2, tierLimit)
      bindLong(3, periodStartEpoch)
      bindLong(4, periodEndEpoch)
      bindLong(5, lastSyncedAt)
    }
    notifyQueries(339838066) { emit ->
      emit("UsageCounter")
    }
    return result
  }

  public fun incrementUsage(used: Double, counterType: String): QueryResult<Long> {
    // Adds to the stored value in SQL rather than writing a precomputed total. For example, a
    // stored 2.5 plus a bound 1.0 gives 3.5. Nothing here checks the result against tierLimit, and
    // a negative argument lowers the count.
    val result = driver.execute(-624447494, """
        |UPDATE UsageCounter
        |SET used = used + ?
        |WHERE counterType = ?
        """.trimMargin(), 2) {
      bindDouble(0, used)
      bindString(1, counterType)
    }
    notifyQueries(-624447494) { emit ->
      emit("UsageCounter")
    }
    return result
  }

  public fun resetAllCounters(periodStartEpoch: Long, periodEndEpoch: Long): QueryResult<Long> {
    // With no WHERE clause, every row is zeroed and moved to the new period. The tierLimit and
    // lastSyncedAt values stay unchanged.
    val result = driver.execute(-247633807, """
        |UPDATE UsageCounter
        |SET used = 0, periodStartEpoch = ?, periodEndEpoch = ?
        """.trimMargin(), 2) {
      bindLong(0, periodStartEpoch)
      bindLong(1, periodEndEpoch)
    }
    notifyQueries(-247633807) { emit ->
      emit("UsageCounter")
    }
    return result
  }

  public fun resetCounter(
    periodStartEpoch: Long,
    periodEndEpoch: Long,
    counterType: String,
  ): QueryResult<Long> {
    // Matches resetAllCounters, but touches only the row for one counter type.
    val result = driver.execute(-1216582603, """
        |UPDATE UsageCounter
        |SET used = 0, periodStartEpoch = ?, periodEndEpoch = ?
        |WHERE counterType = ?
        """.trimMargin(), 3) {
      bindLong(0, periodStartEpoch)
      bindLong(1, periodEndEpoch)
      bindString(2, counterType)
    }
    notifyQueries(-1216582603) { emit ->
      emit("UsageCounter")
    }
    return result
  }

  /**
   * Declared as an inner class so it can use the enclosing driver. The counterType is fixed when
   * the query is built, so every execution and refresh uses the same value.
   */
  private inner class GetUsageCounterQuery<out T : Any>(
    public val counterType: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("UsageCounter", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("UsageCounter", listener = listener)
    }

    /**
     * The parameter is bound again on each execution, because the driver may reuse a cached
     * statement under this identifier.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(274517001,
        "SELECT UsageCounter.id, UsageCounter.counterType, UsageCounter.used, UsageCounter.tierLimit, UsageCounter.periodStartEpoch, UsageCounter.periodEndEpoch, UsageCounter.lastSyncedAt FROM UsageCounter WHERE counterType = ?",
        mapper, 1) {
      bindString(0, counterType)
    }

    override fun toString(): String = "UsageCounter.sq:getUsageCounter"
  }
}
