/*
 * Holds an error response body whose fields are all optional, for kotlinx.serialization decoding.
 */
package com.peldedex.zentetro.data.remote.ask

import kotlinx.serialization.Serializable

/**
 * Null defaults let bodies that omit any of these keys still decode.
 */
@Serializable
data class AskErrorBodyDto(
    val error: String? = null,
    val message: String? = null,
    val quota: QuotaDto? = null,
    val limit: Int? = null,
)
