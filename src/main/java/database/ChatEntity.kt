/*
 * Holds a chat linked to one recording, with an optional title.
 */
package database

import app.cash.sqldelight.ColumnAdapter
import kotlin.time.Instant

data class ChatEntity(
    val id: String,
    val title: String?,
    val createdAt: Instant,
    val recordingId: String,
) {
    /**
     * Maps createdAt between Instant and its stored String column.
     */
    class Adapter(
        val createdAtAdapter: ColumnAdapter<Instant, String>,
    )
}
