/*
 * Serializable scope; an omitted range becomes null and omitted folderIds an empty list.
 */
package com.peldedex.zentetro.data.remote.ask

import kotlinx.serialization.Serializable

@Serializable
data class AskScopeWireDto(
    val range: String? = null,
    val folderIds: List<Long> = emptyList(),
)
