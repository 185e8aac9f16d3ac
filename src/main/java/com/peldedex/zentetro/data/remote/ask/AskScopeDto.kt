/*
 * Serializable scope: range is required, while folderIds defaults to an empty list.
 */
package com.peldedex.zentetro.data.remote.ask

import kotlinx.serialization.Serializable

@Serializable
data class AskScopeDto(
    val range: String,
    val folderIds: List<Long> = emptyList(),
)
