/*
 * Decodes a serialized account record and converts it into the SalesAccount domain model, passing
 * its timestamp strings through parseIsoMillis.
 */
package com.peldedex.zentetro.data.remote

import com.peldedex.zentetro.domain.model.salesaccount.SalesAccount
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, name and updatedAt have no default, so a record missing any of them fails to decode.
 */
@Serializable
internal data class AccountRow(
    val id: String,
    @SerialName("organization_id") val organizationId: String? = null,
    val name: String,
    val domain: String? = null,
    val industry: String? = null,
    @SerialName("description") val description: String? = null,
    @SerialName("hubspot_company_id") val hubspotCompanyId: String? = null,
    @SerialName("updated_at") val updatedAt: String,
    @SerialName("archived_at") val archivedAt: String? = null,
) {
    /**
     * Three fields are renamed here: description becomes notes, and archivedAt becomes deletedAt.
     * A null archivedAt is not parsed and stays null.
     */
    fun toDomain(): SalesAccount = SalesAccount(
        id = id,
        organizationId = organizationId,
        name = name,
        domain = domain,
        industry = industry,
        notes = description,
        hubspotId = hubspotCompanyId,
        updatedAt = parseIsoMillis(updatedAt),
        deletedAt = archivedAt?.let(::parseIsoMillis),
    )
}
