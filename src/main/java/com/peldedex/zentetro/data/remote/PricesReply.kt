/*
 * Decodes a prices reply into its plan list; if the plans field is absent, the list defaults to
 * empty.
 */
package com.peldedex.zentetro.data.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class PricesReply(
    val plans: List<WebPlanPrice> = emptyList(),
)
