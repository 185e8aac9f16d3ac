/*
 * Serializable range and folder ids; both have defaults, so an empty JSON object decodes.
 */
package com.peldedex.zentetro.data.local.repository.ask

import kotlinx.serialization.Serializable

@Serializable
internal data class ScopeJson(
    val range: String? = null,
    val folderIds: List<Long> = emptyList(),
)
