package com.peldedex.zentetro.domain.model.ask

/**
 * 单条消息（domain 视图）。[status] 便于 UI 显示"加载中/失败/已发送"三态。
 */
data class AskMessage(
    val id: String,
    val threadId: String,
    val role: AskMessageRole,
    val content: String,
    val sources: List<AskSource> = emptyList(),
    val meta: AskMessageMeta? = null,
    val replyTo: String? = null,
    val status: AskMessageStatus = AskMessageStatus.SENT,
    val feedback: AskFeedback? = null,
    val createdAt: Long,
)
