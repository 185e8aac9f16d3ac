/*
 * Serializable record holding a success flag, message, url and token together.
 */
package com.peldedex.zentetro.data.remote.share.models

import kotlinx.serialization.Serializable

@Serializable
data class EnableShareResponse(
    val success: Boolean,
    val message: String,
    val url: String,
    val token: String
)
