/*
 * Describes an error frame decoded with kotlinx.serialization.
 */
package com.peldedex.zentetro.data.remote.ask

import kotlinx.serialization.Serializable

/**
 * When a field is missing from the input, status becomes 0, code becomes internal_error, and the
 * others become null.
 */
@Serializable
internal data class AskErrorFrameDto(
    val status: Int = 0,
    val code: String = "internal_error",
    val message: String? = null,
    val quota: QuotaDto? = null,
    val limit: Int? = null,
)
