/*
 * Serializable status result for one email; share becomes null when the field is missing.
 */
package com.peldedex.zentetro.data.remote.share.people

import kotlinx.serialization.Serializable

@Serializable
internal data class ResultDto(
    val email: String,
    val status: String,
    val share: ShareDto? = null
)
