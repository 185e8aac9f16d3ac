/*
 * Decodes a remote call link resolution row with snake-case keys and copies its fields unchanged
 * into the domain CallLinkResolution.
 */
package com.peldedex.zentetro.data.remote

import com.peldedex.zentetro.domain.repository.remote.CallLinkResolution
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CallLinkRow(
    @SerialName("account_resolution") val accountResolution: String,
    @SerialName("account_id") val accountId: String? = null,
    @SerialName("organization_id") val organizationId: String? = null,
) {
    fun toDomain(): CallLinkResolution = CallLinkResolution(
        accountResolution = accountResolution,
        accountId = accountId,
        organizationId = organizationId,
    )
}
