/*
 * Serializable request body whose snake_case JSON keys come from SerialName; only createdByUserId
 * and name are required, and every other field defaults to null.
 */
package com.peldedex.zentetro.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under kotlinx.serialization defaults, fields still at their null default are left out of the
 * encoded JSON unless encodeDefaults is enabled.
 */
@Serializable
internal data class AccountCreateRequest(
    @SerialName("organization_id") val organizationId: String? = null,
    @SerialName("created_by_user_id") val createdByUserId: String,
    val name: String,
    val domain: String? = null,
    val industry: String? = null,
    @SerialName("description") val description: String? = null,
    @SerialName("hubspot_company_id") val hubspotCompanyId: String? = null
)
