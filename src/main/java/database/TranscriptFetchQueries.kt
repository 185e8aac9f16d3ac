/*
 * Reads and writes the TranscriptFetch table through a SqlDriver. fetchedAt returns a lazy Query
 * for one recording's fetch time, and three writes upsert, delete or re-key rows. Each write runs
 * its statement and then notifies the listeners registered on the TranscriptFetch table, so live
 * fetchedAt queries re-run and see the change.
 */
package database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class TranscriptFetchQueries(
    driver: SqlDriver,
) : TransacterImpl(driver) {
    /**
     * The mapper reads column 0; the !! throws if a stored fetchedAt is null.
     */
    public fun fetchedAt(recordingId: Long): Query<Long> = FetchedAtQuery(recordingId) { cursor ->
        cursor.getLong(0)!!
    }

    /**
     * INSERT OR REPLACE replaces a row that conflicts on a unique constraint instead of failing.
     */
    public fun markFetched(recordingId: Long?, fetchedAt: Long): QueryResult<Long> {
        val result = driver.execute(
            identifier = 488839865,
            sql = """
            |INSERT OR REPLACE INTO TranscriptFetch (recordingId, fetchedAt)
            |VALUES (?, ?)
            """.trimMargin(),
            parameters = 2
        ) {
                // Values bind in placeholder order, starting at index 0.
                var parameterIndex = 0
                bindLong(parameterIndex++, recordingId)
                bindLong(parameterIndex++, fetchedAt)
            }
        // Notifying only after execute makes listening fetchedAt queries re-read the stored value.
        notifyQueries(488839865) { emit ->
            emit("TranscriptFetch")
        }
        return result
    }

    /**
     * Deletes the recording's rows, so a later fetchedAt read finds none.
     */
    public fun clear(recordingId: Long): QueryResult<Long> {
        val result = driver.execute(
            identifier = -274949766,
            sql = "DELETE FROM TranscriptFetch WHERE recordingId = ?",
            parameters = 1
        ) {
                var parameterIndex = 0
                bindLong(parameterIndex++, recordingId)
            }
        notifyQueries(-274949766) { emit ->
            emit("TranscriptFetch")
        }
        return result
    }

    public fun rekey(newId: Long, oldId: Long): QueryResult<Long> {
        val result = driver.execute(
            identifier = -261299591,
            sql = "UPDATE TranscriptFetch SET recordingId = ? WHERE recordingId = ?",
            parameters = 2
        ) {
                var parameterIndex = 0
                // newId binds first because its placeholder in SET comes before the one in WHERE,
                // so swapping them would move rows the wrong way.
                bindLong(parameterIndex++, newId)
                bindLong(parameterIndex++, oldId)
            }
        notifyQueries(-261299591) { emit ->
            emit("TranscriptFetch")
        }
        return result
    }

    /**
     * Keeps recordingId so each execute binds it again. Listeners attach to the whole table, so a
     * write for any recording notifies every instance.
     */
    private inner class FetchedAtQuery<out T : Any>(
        public val recordingId: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(mapper) {
        override fun addListener(listener: Listener) {
            driver.addListener("TranscriptFetch", listener = listener)
        }

        override fun removeListener(listener: Listener) {
            driver.removeListener("TranscriptFetch", listener = listener)
        }

        override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = driver.executeQuery(
            identifier = 915277721,
            sql = "SELECT fetchedAt FROM TranscriptFetch WHERE recordingId = ?",
            mapper = mapper,
            parameters = 1
        ) {
                var parameterIndex = 0
                bindLong(parameterIndex++, recordingId)
            }

        override fun toString(): String = "TranscriptFetch.sq:fetchedAt"
    }
}
