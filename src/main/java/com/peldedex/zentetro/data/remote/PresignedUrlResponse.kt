/*
 * Carries the single URL string decoded from a serialized presigned-URL reply.
 */
package com.peldedex.zentetro.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class PresignedUrlResponse(val url: String)
