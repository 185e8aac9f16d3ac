/*
 * Holds one chat row with its title, timestamps and recording id.
 */
package database

import kotlin.time.Instant

data class GetAllChats(
    val id: String,
    val title: String?,
    val createdAt: Instant,
    val updatedAtText: Instant?,
    val recordingId: String
)
