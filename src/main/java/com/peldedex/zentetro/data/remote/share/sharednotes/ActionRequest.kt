/*
 * Holds one action string that kotlinx.serialization can encode and decode.
 */
package com.peldedex.zentetro.data.remote.share.sharednotes

import kotlinx.serialization.Serializable

@Serializable
internal data class ActionRequest(val action: String)
