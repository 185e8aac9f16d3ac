/*
 * Serializable counts, truncation flag, range and folder ids; each field has a default, so absent
 * keys still decode.
 */
package com.peldedex.zentetro.data.local.repository.ask

import kotlinx.serialization.Serializable

@Serializable
internal data class MetaJson(
    val notesRead: Int = 0,
    val notesInScope: Int = 0,
    val truncated: Boolean = false,
    val range: String? = null,
    val folderIds: List<Long> = emptyList(),
)
