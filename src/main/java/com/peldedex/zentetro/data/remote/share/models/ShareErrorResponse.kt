/*
 * Kotlinx.serialization model for a share error reply: required error text, with details
 * defaulting to null when absent.
 */
package com.peldedex.zentetro.data.remote.share.models

import kotlinx.serialization.Serializable

@Serializable
data class ShareErrorResponse(
    val error: String,
    val details: String? = null,
)
