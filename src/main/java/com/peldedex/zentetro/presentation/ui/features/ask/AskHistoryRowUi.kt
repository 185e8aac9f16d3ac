/*
 * One thread's history row: title, optional notes-read count, range and folder, update time, and
 * whether it is current.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import com.peldedex.zentetro.domain.model.ask.AskTimeRange

data class AskHistoryRowUi(
    val threadId: String,
    val title: String,
    val notesRead: Int?,
    val range: AskTimeRange?,
    val folderName: String?,
    val updatedAt: Long,
    val isCurrent: Boolean,
)
