/*
 * A suspend block looks up the caller's organization through the repository. On the main
 * dispatcher it then sets the sheet's Compose state: the org id, a reset share flag and the end of
 * loading.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import androidx.compose.runtime.MutableState
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ShareToTeamSheetShareToTeamSheetClosure1x1x1(
    private val organizationRepository: OrganizationRepository,
    private val orgId: MutableState<String?>,
    private val isShared: MutableState<Boolean>,
    private val isLoadingOrg: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val org = organizationRepository.getMyOrganization()
        // A null organization leaves orgId null but still ends loading and resets isShared.
        withContext(Dispatchers.Main) {
            orgId.value = org?.id
            isShared.value = false
            isLoadingOrg.value = false
        }
    }
}
