/*
 * Keeps the pending organization invites in step with the session. A coroutine started at
 * construction collects session statuses. Each Authenticated status launches a shared-with-me
 * sync, refreshes organizations, then reloads invites, and any other status empties the list. The
 * list is exposed read-only through pendingInvites, and refreshPendingInvites reloads it on demand
 * in the same scope.
 */
package com.peldedex.zentetro.domain.account

import com.peldedex.zentetro.domain.model.organization.OrganizationInvite
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import com.peldedex.zentetro.domain.repository.share.SharedWithMeRepository
import com.peldedex.zentetro.domain.usecase.organization.ListPendingInvitesUseCase
import io.github.aakira.napier.Napier
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Следит за статусом сессии: при входе обновляет организации, шары «со мной» и список
 * pending-приглашений; при выходе очищает список приглашений.
 */
class OrganizationBootstrapper(
    private val accountRepository: AccountRepository,
    private val organizationRepository: OrganizationRepository,
    private val listPendingInvites: ListPendingInvitesUseCase,
    private val sharedWithMeRepository: SharedWithMeRepository,
) {

    /**
     * SupervisorJob keeps one failed child coroutine, such as the separately launched sync, from
     * cancelling the session observer.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val _pendingInvites = MutableStateFlow<List<OrganizationInvite>>(emptyList())
    val pendingInvites: StateFlow<List<OrganizationInvite>> = _pendingInvites.asStateFlow()

    init {
        scope.launch { observeSession() }
    }

    private suspend fun observeSession() {
        try {
            // A null status flow means nothing is observed. Handling runs inside collect, so the
            // next status waits until the organization refresh and invite loading finish.
            accountRepository.getSessionStatus()?.collect { status ->
                if (status is SessionStatus.Authenticated) {
                    handleAuthenticated()
                } else {
                    _pendingInvites.value = emptyList()
                }
            }
        } catch (e: Exception) {
            // Any exception ends the observation for the rest of this object's life, because
            // observeSession is launched only once, from init.
            Napier.e("OrganizationBootstrapper observeSession failed", e)
        }
    }

    private suspend fun handleAuthenticated() {
        // Шары «со мной» синхронизируются отдельно, независимо от orgs/invites.
        scope.launch { sharedWithMeRepository.sync() }
        // refreshAll best-effort: даже если упал, инвайты всё равно обновляем.
        runCatching { organizationRepository.refreshAll() }
            .onFailure { Napier.w("Bootstrapper.refreshAll failed: ${it.message}") }
        refreshPendingInvitesInternal()
    }

    fun refreshPendingInvites() {
        scope.launch { refreshPendingInvitesInternal() }
    }

    private suspend fun refreshPendingInvitesInternal() {
        // On failure the list is reset to empty, so invites from an earlier load do not linger.
        listPendingInvites().fold(
            onSuccess = { _pendingInvites.value = it },
            onFailure = {
                Napier.w("Bootstrapper.listPendingInvites failed: ${it.message}")
                _pendingInvites.value = emptyList()
            },
        )
    }
}
