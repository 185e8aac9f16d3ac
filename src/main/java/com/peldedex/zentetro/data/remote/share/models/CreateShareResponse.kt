/*
 * Serializable holder for a share's url, token and enabled flag.
 */
package com.peldedex.zentetro.data.remote.share.models

import kotlinx.serialization.Serializable

@Serializable
data class CreateShareResponse(
    val url: String,
    val token: String,
    val isEnabled: Boolean
)
