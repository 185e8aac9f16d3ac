/*
 * Row type holding an integer id, a file name and a nullable remote id.
 */
package database

public data class GetRecordingIdentities(
  public val id: Int,
  public val fileName: String,
  public val remoteId: Long?,
)
