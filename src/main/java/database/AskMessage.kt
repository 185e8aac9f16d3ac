/*
 * Holds one thread message, with sources and metadata kept as raw JSON text.
 */
package database

data class AskMessage(
    val id: String,
    val threadId: String,
    val role: String,
    val content: String,
    val sourcesJson: String,
    val metaJson: String,
    val replyTo: String?,
    val status: String,
    val feedback: String?,
    val createdAt: Long,
)
