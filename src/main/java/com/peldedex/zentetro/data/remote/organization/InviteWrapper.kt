/*
 * Holds one decoded invite; if the email_delivered key is absent, the flag defaults to true.
 */
package com.peldedex.zentetro.data.remote.organization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class InviteWrapper(
    val invite: InviteDto,
    @SerialName("email_delivered") val emailDelivered: Boolean = true,
)
