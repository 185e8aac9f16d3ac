/*
 * Wraps the SQL for the AiPoweredRecording table: it inserts marks, counts them per recording and
 * period, and deletes expired periods. The two reads are inner Query classes. They bind their
 * arguments only when they execute, and they register listeners under the table name. Every write
 * calls notifyQueries with that same table name, so those live queries re-run after each insert or
 * delete. All statements go through the driver inherited from TransacterImpl.
 */
package database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class AiPoweredRecordingQueries(
    driver: SqlDriver,
) : TransacterImpl(driver) {
    /**
     * Yields the number of rows for this recording and period start. COUNT(*) always returns
     * exactly one non-null row, so the !! on column 0 holds, and any value above zero means the
     * recording is marked.
     */
    public fun isRecordingAiPowered(
        recordingId: Long,
        periodStartEpoch: Long,
    ): Query<Long> = IsRecordingAiPoweredQuery(recordingId, periodStartEpoch) { cursor ->
        cursor.getLong(0)!!
    }

    /**
     * Counts the rows in one period across all recordings; for example, three marks with
     * periodStartEpoch 100 give 3.
     */
    public fun getAiPoweredRecordingCount(periodStartEpoch: Long): Query<Long> = GetAiPoweredRecordingCountQuery(periodStartEpoch) { cursor ->
        cursor.getLong(0)!!
    }

    /**
     * INSERT OR IGNORE drops, without raising an error, a row that would break a table constraint.
     */
    public fun markRecordingAiPowered(
        recordingId: Long,
        periodStartEpoch: Long,
        periodEndEpoch: Long,
        markedAt: Long,
    ): QueryResult<Long> {
        val result = driver.execute(
            -110891078,
            """
            |INSERT OR IGNORE INTO AiPoweredRecording (recordingId, periodStartEpoch, periodEndEpoch, markedAt)
            |VALUES (?, ?, ?, ?)
            """.trimMargin(),
            4,
        ) {
            // Bind indexes are zero-based and must follow the order of the four placeholders in
            // the SQL.
            var parameterIndex = 0
            bindLong(parameterIndex++, recordingId)
            bindLong(parameterIndex++, periodStartEpoch)
            bindLong(parameterIndex++, periodEndEpoch)
            bindLong(parameterIndex++, markedAt)
        }
        notifyQueries(-110891078) { emit ->
            emit("AiPoweredRecording")
        }
        return result
    }

    /**
     * The comparison is strict: with a cutoff of 1000, a row ending at 999 is deleted and one
     * ending at 1000 is kept.
     */
    public fun clearExpiredPeriods(periodEndEpoch: Long): QueryResult<Long> {
        val result = driver.execute(
            523580664,
            """DELETE FROM AiPoweredRecording WHERE periodEndEpoch < ?""",
            1,
        ) {
            var parameterIndex = 0
            bindLong(parameterIndex++, periodEndEpoch)
        }
        notifyQueries(523580664) { emit ->
            emit("AiPoweredRecording")
        }
        return result
    }

    /**
     * Holds its arguments and binds them only when execute runs, so each re-run after a
     * notification reads current data.
     */
    private inner class IsRecordingAiPoweredQuery<out T : Any>(
        public val recordingId: Long,
        public val periodStartEpoch: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Listener) {
            driver.addListener("AiPoweredRecording", listener = listener)
        }

        override fun removeListener(listener: Listener) {
            driver.removeListener("AiPoweredRecording", listener = listener)
        }

        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
            -1489565353,
            """
            |SELECT COUNT(*) FROM AiPoweredRecording
            |WHERE recordingId = ? AND periodStartEpoch = ?
            """.trimMargin(),
            mapper,
            2,
        ) {
            var parameterIndex = 0
            bindLong(parameterIndex++, recordingId)
            bindLong(parameterIndex++, periodStartEpoch)
        }

        override fun toString(): String = "AiPoweredRecording.sq:isRecordingAiPowered"
    }

    private inner class GetAiPoweredRecordingCountQuery<out T : Any>(
        public val periodStartEpoch: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Listener) {
            driver.addListener("AiPoweredRecording", listener = listener)
        }

        override fun removeListener(listener: Listener) {
            driver.removeListener("AiPoweredRecording", listener = listener)
        }

        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
            -716740474,
            """SELECT COUNT(*) FROM AiPoweredRecording WHERE periodStartEpoch = ?""",
            mapper,
            1,
        ) {
            var parameterIndex = 0
            bindLong(parameterIndex++, periodStartEpoch)
        }

        override fun toString(): String = "AiPoweredRecording.sq:getAiPoweredRecordingCount"
    }
}
