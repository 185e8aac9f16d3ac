/*
 * Immutable row of a counter's usage against its tier limit, with period bounds and last sync
 * time.
 */
package database

public data class UsageCounter(
    public val id: Long,
    public val counterType: String,
    public val used: Double,
    public val tierLimit: Double,
    public val periodStartEpoch: Long,
    public val periodEndEpoch: Long,
    public val lastSyncedAt: Long,
)
