/*
 * Kotlinx-serializable pair of a success flag and message text; neither field has a default, so
 * both are required.
 */
package com.peldedex.zentetro.data.remote.share.models

import kotlinx.serialization.Serializable

@Serializable
data class ShareToggleResponse(
    val success: Boolean,
    val message: String
)
