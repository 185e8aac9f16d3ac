/*
 * Nests one ShareDto under the JSON key "share", taken from the property name.
 */
package com.peldedex.zentetro.data.remote.organization

import kotlinx.serialization.Serializable

@Serializable
internal data class ShareWrapper(
    val share: ShareDto,
)
