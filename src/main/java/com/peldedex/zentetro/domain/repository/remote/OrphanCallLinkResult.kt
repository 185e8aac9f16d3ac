/*
 * Returned by linkToAccount, and priorResolution may be null.
 */
package com.peldedex.zentetro.domain.repository.remote

data class OrphanCallLinkResult(
    val callId: String,
    val accountId: String,
    val priorResolution: String?,
)
