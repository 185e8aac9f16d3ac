/*
 * Pairs a thread id with a metadata JSON string; equality compares both fields.
 */
package database

data class LatestAssistantMetaForThreads(
    val threadId: String,
    val metaJson: String,
)
