/*
 * Row type mirroring the InsightPrompt table columns that the queries select, with systemMessage
 * nullable.
 */
package database

public data class InsightPrompt(
  public val id: Long,
  public val insightType: String,
  public val promptText: String,
  public val systemMessage: String?,
  public val updatedAt: Long,
)
