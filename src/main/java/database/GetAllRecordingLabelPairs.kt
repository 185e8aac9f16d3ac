/*
 * Pairs a recording id with one label's id, name and creation time.
 */
package database

public data class GetAllRecordingLabelPairs(
  public val recording_id: Long,
  public val id: Long,
  public val name: String,
  public val created_at: Long,
)
