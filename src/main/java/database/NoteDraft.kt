/*
 * Data record for a note draft, where recordingId, title, titleSource, calendarEventId and
 * folderIds may be null.
 */
package database

data class NoteDraft(
    val fileName: String,
    val recordingId: Long?,
    val title: String?,
    val titleSource: String?,
    val notes: String,
    val calendarEventId: String?,
    val folderIds: String?,
    val state: String,
    val createdAt: Long,
    val updatedAt: Long,
)
