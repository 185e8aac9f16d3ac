package database

import com.aallam.openai.api.core.Role
import com.peldedex.zentetro.domain.model.chat.ChatMessageStatus
import kotlin.time.Instant

// Maps a chat message row to a ChatMessageEntity via its constructor.
internal object ChatMessageEntityQueriesGetChatMessagesWithChatIdAndStatusClosure2 :
    Function6<String, String, Role, Instant, String, ChatMessageStatus, ChatMessageEntity> {
  /**
   * Same column order as the chat-id query: id, content, role, createdAt, chatId, status; both
   * mappers must match the constructor order.
   */
  public override fun invoke(
    p1: String,
    p2: String,
    p3: Role,
    p4: Instant,
    p5: String,
    p6: ChatMessageStatus,
  ): ChatMessageEntity = ChatMessageEntity(p1, p2, p3, p4, p5, p6)
}
