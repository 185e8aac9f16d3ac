package com.peldedex.zentetro.domain.usecase.google

import com.peldedex.zentetro.domain.repository.remote.GoogleCalendarConnectionApi

/**
 * Initiates the Google Calendar connect flow and returns the value provided by the backend
 * (the authorization URL), or `null`.
 */
class ConnectGoogleCalendarUseCase(
    private val api: GoogleCalendarConnectionApi
) {
    /**
     * A null organizationId is passed through unchanged; a null result means no URL was provided.
     */
    suspend operator fun invoke(userId: String, organizationId: String?): String? =
        api.startConnect(userId, organizationId)
}
