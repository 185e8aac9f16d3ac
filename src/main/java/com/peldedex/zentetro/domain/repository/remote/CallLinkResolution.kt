/*
 * Carries a call link's resolution status string with optional account and organization ids, and
 * isUnresolved matches the status case-sensitively.
 */
package com.peldedex.zentetro.domain.repository.remote

data class CallLinkResolution(
    val accountResolution: String,
    val accountId: String?,
    val organizationId: String?,
) {
    val isUnresolved: Boolean get() = accountResolution == "unresolved"
}
