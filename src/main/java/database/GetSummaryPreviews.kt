/*
 * Row type pairing a Long local recording id with a non-null head string.
 */
package database

public data class GetSummaryPreviews(
  public val localRecordingId: Long,
  public val head: String,
)
