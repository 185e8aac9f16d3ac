/*
 * Serializable payload whose only field, an optional quota, defaults to null.
 */
package com.peldedex.zentetro.data.remote.ask

import kotlinx.serialization.Serializable

@Serializable
data class AskDoneDto(
    val quota: QuotaDto? = null,
)
