/*
 * Builds a user session from the user-id use case and organization repository, and reports sign-in
 * state from the Supabase auth client, either synchronously from the token or as a flow.
 */
package com.peldedex.zentetro.presentation.ui.features.outlook

import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class SessionProviderImpl(
    private val getUserIdUseCase: GetUserIdUseCase,
    private val organizationRepository: OrganizationRepository,
    private val supabase: SupabaseClient,
) : SessionProvider {

    override suspend fun current(): UserSession? {
        // A failed or empty user-id lookup returns null instead of a session.
        val userId = getUserIdUseCase(Unit).getOrNull() ?: return null
        // Organization lookup failures are swallowed, leaving orgId null.
        val orgId = runCatching { organizationRepository.getMyOrganization()?.id }.getOrNull()
        return UserSession(userId, orgId)
    }

    /**
     * Repeated statuses that map to the same boolean are dropped, so only flips emit.
     */
    override val authenticatedChanges: Flow<Boolean> =
        supabase.auth.sessionStatus
            .map { status -> status is SessionStatus.Authenticated }
            .distinctUntilChanged()

    override fun isAuthenticated(): Boolean {
        return supabase.auth.currentAccessTokenOrNull() != null
    }
}
