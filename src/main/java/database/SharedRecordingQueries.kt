package database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver

/**
 * Queries over the SharedRecording table, the cached list of recordings shared within the
 * organization; every write notifies listeners registered on "SharedRecording".
 */
public class SharedRecordingQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Newest share first.
   */
  public fun <T : Any> selectAll(mapper: (
    recordingId: String,
    organizationId: String,
    displayName: String,
    transcriptPreview: String?,
    sharedByDisplayName: String?,
    sharedAt: Long,
    audioPlaybackAllowed: Long,
  ) -> T): Query<T> = Query(1978529354, arrayOf("SharedRecording"), driver, "SharedRecording.sq",
      "selectAll",
      "SELECT SharedRecording.recordingId, SharedRecording.organizationId, SharedRecording.displayName, SharedRecording.transcriptPreview, SharedRecording.sharedByDisplayName, SharedRecording.sharedAt, SharedRecording.audioPlaybackAllowed FROM SharedRecording ORDER BY sharedAt DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!
    )
  }

  public fun selectAll(): Query<SharedRecording> = selectAll { recordingId, organizationId,
      displayName, transcriptPreview, sharedByDisplayName, sharedAt, audioPlaybackAllowed ->
    SharedRecording(
      recordingId,
      organizationId,
      displayName,
      transcriptPreview,
      sharedByDisplayName,
      sharedAt,
      audioPlaybackAllowed
    )
  }

  /**
   * Inserts the share or updates the row with the same recordingId; audioPlaybackAllowed is not
   * written, so an existing row keeps its value and a new one gets the column default.
   */
  public fun upsert(
    recordingId: String,
    organizationId: String,
    displayName: String,
    transcriptPreview: String?,
    sharedByDisplayName: String?,
    sharedAt: Long,
  ): QueryResult<Long> {
    val result = driver.execute(-537965558, """
        |INSERT INTO SharedRecording (recordingId, organizationId, displayName, transcriptPreview, sharedByDisplayName, sharedAt)
        |VALUES (?, ?, ?, ?, ?, ?)
        |ON CONFLICT(recordingId) DO UPDATE SET organizationId = excluded.organizationId,
        |    displayName = excluded.displayName, transcriptPreview = excluded.transcriptPreview,
        |    sharedByDisplayName = excluded.sharedByDisplayName, sharedAt = excluded.sharedAt
        """.trimMargin(), 6) {
          var parameterIndex = 0
          bindString(parameterIndex++, recordingId)
          bindString(parameterIndex++, organizationId)
          bindString(parameterIndex++, displayName)
          bindString(parameterIndex++, transcriptPreview)
          bindString(parameterIndex++, sharedByDisplayName)
          bindLong(parameterIndex++, sharedAt)
        }
    notifyQueries(-537965558) { emit ->
      emit("SharedRecording")
    }
    return result
  }

  public fun deleteByOrg(organizationId: String): QueryResult<Long> {
    val result = driver.execute(1655173671,
        """DELETE FROM SharedRecording WHERE organizationId = ?""", 1) {
          var parameterIndex = 0
          bindString(parameterIndex++, organizationId)
        }
    notifyQueries(1655173671) { emit ->
      emit("SharedRecording")
    }
    return result
  }

  public fun deleteByRecordingId(recordingId: String): QueryResult<Long> {
    val result = driver.execute(1655512879,
        """DELETE FROM SharedRecording WHERE recordingId = ?""", 1) {
          var parameterIndex = 0
          bindString(parameterIndex++, recordingId)
        }
    notifyQueries(1655512879) { emit ->
      emit("SharedRecording")
    }
    return result
  }

  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(-959171781, """DELETE FROM SharedRecording""", 0)
    notifyQueries(-959171781) { emit ->
      emit("SharedRecording")
    }
    return result
  }
}
