/*
 * Serializable wrapper that decodes a list reply into its ShareDto shares.
 */
package com.peldedex.zentetro.data.remote.share.people

import kotlinx.serialization.Serializable

@Serializable
internal data class ListResponse(val shares: List<ShareDto>)
