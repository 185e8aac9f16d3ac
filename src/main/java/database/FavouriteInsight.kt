/*
 * Favourite insight row: local id, nullable remoteId, insightType, createdAt.
 */
package database

public data class FavouriteInsight(
  public val id: Long,
  public val remoteId: Long?,
  public val insightType: String,
  public val createdAt: Long,
)
