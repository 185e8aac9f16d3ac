package com.peldedex.zentetro.domain.model.ask

/** 一条助手消息的元信息条（"读了 N 条笔记 · 共 N 条（已截断）· 范围 · 文件夹"）。 */
data class AskMessageMeta(
    val notesRead: Int = 0,
    val notesInScope: Int = 0,
    val truncated: Boolean = false,
    val range: AskTimeRange? = null,
    val folderIds: Set<Long> = emptySet(),
)
