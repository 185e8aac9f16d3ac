/*
 * Holds a thread's JSON scope text, optional origin folder, timestamps and sync state.
 */
package database

data class AskThread(
    val id: String,
    val title: String,
    val scopeJson: String,
    val origin: String,
    val originFolderId: Long?,
    val createdAt: Long,
    val updatedAt: Long,
    val syncState: String,
)
