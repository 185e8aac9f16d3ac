/*
 * Starts an Outlook connection for a user, with an optional organization id, returning the API's
 * string unchanged.
 */
package com.peldedex.zentetro.domain.usecase.outlook

import com.peldedex.zentetro.domain.repository.remote.OutlookConnectionApi

class ConnectOutlookUseCase(
    private val api: OutlookConnectionApi,
) {
    suspend operator fun invoke(userId: String, organizationId: String?): String =
        api.startConnect(userId, organizationId)
}
