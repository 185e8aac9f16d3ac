/*
 * Holds one stored recording or text note row, with an Adapter that bundles the converters for its
 * Int id and its LocalDateTime timestamp, both stored as Long.
 */
package database

import app.cash.sqldelight.ColumnAdapter
import kotlinx.datetime.LocalDateTime

/**
 * Generated equality compares the transcript ByteArray by reference, so two rows with equal
 * transcript bytes held in separate arrays are unequal.
 */
public data class Recording(
  public val id: Int,
  public val fileName: String,
  public val displayName: String,
  public val duration: Double,
  public val dateTime: LocalDateTime,
  public val transcript: ByteArray?,
  public val transcriptionStatus: String,
  public val retryCount: Long,
  public val noteType: String,
  public val textContent: String?,
  public val transcriptionProgress: Long,
  public val shareLinkExists: Boolean,
  public val remoteId: Long?,
  public val audioDeleted: Boolean,
  public val linkedAccountId: String?,
  public val speakerNames: String?,
  public val speakerNamesPendingSync: Boolean,
  public val userNotes: String?,
  public val userNotesEditedAt: Long?,
  public val transcribedSeconds: Long?,
  public val partialReason: String?,
) {
  public class Adapter(
    public val idAdapter: ColumnAdapter<Int, Long>,
    public val dateTimeAdapter: ColumnAdapter<LocalDateTime, Long>,
  )
}
