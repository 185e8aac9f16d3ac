package com.peldedex.zentetro.data.remote.ask

import kotlinx.serialization.Serializable

/**
 * Quota okuma istegi. Body {action, tz}.
 */
@Serializable
data class QuotaRequestDto(
    val action: String = "quota",
    val tz: String,
)
