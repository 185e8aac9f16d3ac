package database

/**
 * Row of the Label table; created_at is kept exactly as the column is named.
 */
public data class Label(
  public val id: Long,
  public val name: String,
  public val created_at: Long,
)
