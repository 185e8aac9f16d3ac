/*
 * Holds a folder's id, name and creation time together with its note count.
 */
package database

public data class GetFoldersWithCounts(
  public val id: Long,
  public val name: String,
  public val created_at: Long,
  public val noteCount: Long,
)
