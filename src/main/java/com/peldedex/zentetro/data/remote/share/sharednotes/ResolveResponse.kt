/*
 * Serializable result holding an optional share; when the field is absent, decoding leaves share
 * null.
 */
package com.peldedex.zentetro.data.remote.share.sharednotes

import com.peldedex.zentetro.data.remote.share.people.ShareDto
import kotlinx.serialization.Serializable

@Serializable
data class ResolveResponse(
    val share: ShareDto? = null,
)
