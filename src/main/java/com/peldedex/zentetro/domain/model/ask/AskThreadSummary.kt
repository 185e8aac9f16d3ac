package com.peldedex.zentetro.domain.model.ask

/** A history row: the thread with the range, folders and notes read of its latest answer. */
data class AskThreadSummary(
    val thread: AskThread,
    val notesRead: Int?,
    val range: AskTimeRange,
    val folderIds: Set<Long>,
)
