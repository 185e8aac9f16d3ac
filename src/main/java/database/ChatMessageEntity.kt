/*
 * Holds one chat message row as an immutable value, linked to its chat through chatId.
 */
package database

import app.cash.sqldelight.ColumnAdapter
import com.aallam.openai.api.core.Role
import com.peldedex.zentetro.domain.model.chat.ChatMessageStatus
import kotlin.time.Instant

data class ChatMessageEntity(
    val id: String,
    val content: String,
    val role: Role,
    val createdAt: Instant,
    val chatId: String,
    val status: ChatMessageStatus
) {

    /**
     * Groups the three converters that store role, createdAt and status as String columns.
     */
    class Adapter(
        val roleAdapter: ColumnAdapter<Role, String>,
        val createdAtAdapter: ColumnAdapter<Instant, String>,
        val statusAdapter: ColumnAdapter<ChatMessageStatus, String>
    )

}
