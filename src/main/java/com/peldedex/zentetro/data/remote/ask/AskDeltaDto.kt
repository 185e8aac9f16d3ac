/*
 * Payload of a "delta" frame; a missing field decodes as empty text.
 */
package com.peldedex.zentetro.data.remote.ask

import kotlinx.serialization.Serializable

@Serializable
data class AskDeltaDto(
    val delta: String = "",
)
