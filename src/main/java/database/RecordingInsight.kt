/*
 * Holds one insight row for a recording; Adapter supplies the converter between createdAt's
 * LocalDateTime and its Long column.
 */
package database

import app.cash.sqldelight.ColumnAdapter
import kotlinx.datetime.LocalDateTime

data class RecordingInsight(
    val id: Long,
    val localRecordingId: Long,
    val insightType: String,
    val content: String,
    val createdAt: LocalDateTime,
    val targetLanguage: String?
) {
    class Adapter(
        val createdAtAdapter: ColumnAdapter<LocalDateTime, Long>,
    )
}
