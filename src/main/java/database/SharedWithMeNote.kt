/*
 * Immutable row for a shared note: share id, optional title and timing, sharer name, viewed value.
 */
package database

data class SharedWithMeNote(
    val shareId: String,
    val title: String?,
    val sharedByName: String,
    val sharedAt: Long,
    val dateTime: Long?,
    val durationSeconds: Long?,
    val viewed: Long,
)
