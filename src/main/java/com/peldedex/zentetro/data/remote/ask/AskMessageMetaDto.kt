/*
 * Carries serializable metadata for an ask message, such as note counts, truncation, scope and
 * folder filters.
 */
package com.peldedex.zentetro.data.remote.ask

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input that omits a key still decodes.
 */
@Serializable
data class AskMessageMetaDto(
    val notesRead: Int = 0,
    val notesInScope: Int = 0,
    val truncated: Boolean = false,
    val scope: AskScopeWireDto? = null,
    val range: String? = null,
    val folderIds: List<Long>? = null,
)
