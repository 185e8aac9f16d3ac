package com.peldedex.zentetro.data.remote.outlook

// Abstrae la obtención de la URL de autorización de Outlook.
//
// `organizationId` es opcional: `null` indica el historial personal del usuario.
interface AuthorizeUrlProvider {
    /**
     * Suspends, so callers need a coroutine; the returned string is the full authorization URL.
     */
    suspend fun buildOutlookAuthorizeUrl(
        userId: String,
        organizationId: String?,
    ): String
}
