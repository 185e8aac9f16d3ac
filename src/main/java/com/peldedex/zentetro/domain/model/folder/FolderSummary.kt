package com.peldedex.zentetro.domain.model.folder

/**
 * A folder's identity, name and note count.
 */
data class FolderSummary(
    val id: Long,
    val name: String,
    /** Number of notes in the folder. */
    val noteCount: Int,
)
