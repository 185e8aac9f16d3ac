/*
 * Holds one saved prompt row as an immutable value; remoteId may be null.
 */
package database

public data class CustomPrompt(
  public val id: Long,
  public val remoteId: Long?,
  public val title: String,
  public val promptText: String,
  public val createdAt: Long,
  public val updatedAt: Long,
  public val isFavourite: Boolean,
)
