package database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver

/**
 * Queries over the SharedWithMeNote table, the local list of notes other people shared with the
 * user; every write notifies listeners registered on "SharedWithMeNote".
 */
public class SharedWithMeNoteQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Newest share first.
   */
  public fun <T : Any> selectAll(mapper: (
    shareId: String,
    title: String?,
    sharedByName: String,
    sharedAt: Long,
    dateTime: Long?,
    durationSeconds: Long?,
    viewed: Long,
  ) -> T): Query<T> = Query(-280231933, arrayOf("SharedWithMeNote"), driver,
      "SharedWithMeNote.sq", "selectAll",
      "SELECT SharedWithMeNote.shareId, SharedWithMeNote.title, SharedWithMeNote.sharedByName, SharedWithMeNote.sharedAt, SharedWithMeNote.dateTime, SharedWithMeNote.durationSeconds, SharedWithMeNote.viewed FROM SharedWithMeNote ORDER BY sharedAt DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6)!!
    )
  }

  public fun selectAll(): Query<SharedWithMeNote> = selectAll { shareId, title, sharedByName,
      sharedAt, dateTime, durationSeconds, viewed ->
    SharedWithMeNote(
      shareId,
      title,
      sharedByName,
      sharedAt,
      dateTime,
      durationSeconds,
      viewed
    )
  }

  /**
   * INSERT OR REPLACE overwrites every column of an existing row with the same shareId, viewed
   * included.
   */
  public fun upsert(
    shareId: String,
    title: String?,
    sharedByName: String,
    sharedAt: Long,
    dateTime: Long?,
    durationSeconds: Long?,
    viewed: Long,
  ): QueryResult<Long> {
    val result = driver.execute(1784104177, """
        |INSERT OR REPLACE INTO SharedWithMeNote (shareId, title, sharedByName, sharedAt, dateTime, durationSeconds, viewed)
        |VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
          var parameterIndex = 0
          bindString(parameterIndex++, shareId)
          bindString(parameterIndex++, title)
          bindString(parameterIndex++, sharedByName)
          bindLong(parameterIndex++, sharedAt)
          bindLong(parameterIndex++, dateTime)
          bindLong(parameterIndex++, durationSeconds)
          bindLong(parameterIndex++, viewed)
        }
    notifyQueries(1784104177) { emit ->
      emit("SharedWithMeNote")
    }
    return result
  }

  public fun deleteByShareId(shareId: String): QueryResult<Long> {
    val result = driver.execute(-1690181098,
        """DELETE FROM SharedWithMeNote WHERE shareId = ?""", 1) {
          var parameterIndex = 0
          bindString(parameterIndex++, shareId)
        }
    notifyQueries(-1690181098) { emit ->
      emit("SharedWithMeNote")
    }
    return result
  }

  /**
   * An unknown shareId changes no row but still notifies.
   */
  public fun markViewed(shareId: String): QueryResult<Long> {
    val result = driver.execute(-2057530893,
        """UPDATE SharedWithMeNote SET viewed = 1 WHERE shareId = ?""", 1) {
          var parameterIndex = 0
          bindString(parameterIndex++, shareId)
        }
    notifyQueries(-2057530893) { emit ->
      emit("SharedWithMeNote")
    }
    return result
  }

  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(1077034228, """DELETE FROM SharedWithMeNote""", 0)
    notifyQueries(1077034228) { emit ->
      emit("SharedWithMeNote")
    }
    return result
  }
}
