/*
 * Unchecked exception carrying a message plus optional status, code, and current and invite
 * organization names.
 */
package com.peldedex.zentetro.data.remote.organization

class OrganizationApiException(
    message: String,
    val status: Int? = null,
    val code: String? = null,
    val currentOrganizationName: String? = null,
    val inviteOrganizationName: String? = null,
) : RuntimeException(message)
