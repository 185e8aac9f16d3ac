/*
 * Serializable JSON response holding lists of result and share DTOs.
 */
package com.peldedex.zentetro.data.remote.share.people

import kotlinx.serialization.Serializable

@Serializable
internal data class SendResponse(
    val results: List<ResultDto>,
    val shares: List<ShareDto>,
)
