/*
 * Row type with the same shape: integer id, file name, nullable remote id.
 */
package database

public data class GetRecordingIdentity(
  public val id: Int,
  public val fileName: String,
  public val remoteId: Long?,
)
