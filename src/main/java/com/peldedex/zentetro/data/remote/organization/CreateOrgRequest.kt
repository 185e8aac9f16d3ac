/*
 * Carries a single name string for encoding with kotlinx.serialization.
 */
package com.peldedex.zentetro.data.remote.organization

import kotlinx.serialization.Serializable

@Serializable
internal data class CreateOrgRequest(val name: String)
