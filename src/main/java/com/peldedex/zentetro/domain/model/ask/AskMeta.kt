package com.peldedex.zentetro.domain.model.ask

/**
 * 一次问答的元信息（携带各种 id 与 scope 报告）。
 */
data class AskMeta(
    val threadId: String,
    val userMessageId: String,
    val assistantMessageId: String,
    /** true = 本问题的回答为重放。 */
    val replayed: Boolean,
    /** 时间范围快照，null = 未限定。 */
    val range: AskTimeRange?,
    val folderIds: Set<Long>,
    /** 范围内可检索总数。 */
    val notesInScope: Int,
    /** 实际读取的笔记数。 */
    val notesRead: Int,
    val truncated: Boolean,
    /** 范围内排除的"正在处理中"笔记数。 */
    val skippedProcessing: Int,
    /** 配额状态；可能为 null。 */
    val quota: AskQuota?,
)
