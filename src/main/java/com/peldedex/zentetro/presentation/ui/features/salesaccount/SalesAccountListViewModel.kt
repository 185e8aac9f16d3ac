/*
 * Holds the sales-account list screen state. It loads the accounts for the caller's organization
 * and keeps the full result in memory. It then publishes the slice that matches the current query.
 * Screen events either reload, re-filter the cached rows or emit navigation effects, and load
 * failures show up both in state and as a snack effect.
 */
package com.peldedex.zentetro.presentation.ui.features.salesaccount

import com.peldedex.zentetro.domain.model.salesaccount.SalesAccount
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import com.peldedex.zentetro.domain.repository.salesaccount.SalesAccountRepository
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import io.github.aakira.napier.Napier
import kotlinx.coroutines.launch
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.sales_account_load_accounts_error

/**
 * Sales-account directory. Backed by [SalesAccountRepository].
 * Search is a local, case-insensitive filter over the loaded rows — no
 * server round-trip per keystroke.
 */
class SalesAccountListViewModel(
    private val repository: SalesAccountRepository,
    private val organizationRepository: OrganizationRepository,
) : BaseViewModel<SalesAccountListContract.Event, SalesAccountListContract.State, SalesAccountListContract.Effect>() {

    /**
     * Unfiltered rows from the last successful load; query changes filter this copy, and a failed
     * load leaves it untouched.
     */
    private var allAccounts: List<SalesAccount> = emptyList()

    override fun createInitialState(): SalesAccountListContract.State =
        SalesAccountListContract.State()

    /**
     * Loading starts as soon as the view model is built, without waiting for a Refresh event.
     */
    init { refresh() }

    override fun handleEvent(event: SalesAccountListContract.Event) {
        when (event) {
            SalesAccountListContract.Event.Refresh -> refresh()
            is SalesAccountListContract.Event.OnQueryChange -> setState {
                // The query is stored untrimmed, while filtering works on its trimmed form.
                copy(
                    query = event.query,
                    accounts = filterAccounts(allAccounts, event.query),
                )
            }
            SalesAccountListContract.Event.OnCreateClick ->
                setEffect { SalesAccountListContract.Effect.NavigateToCreate }
            is SalesAccountListContract.Event.OnAccountClick ->
                setEffect { SalesAccountListContract.Effect.NavigateToDetail(event.accountId) }
        }
    }

    private fun refresh() {
        screenModelScope.launch {
            setState { copy(isLoading = true) }
            // A failed or missing organization lookup becomes a null id, and the account load
            // still runs with it.
            val orgId = runCatching { organizationRepository.getMyOrganization()?.id }.getOrNull()
            repository.refresh(orgId)
                .onSuccess { rows ->
                    allAccounts = rows
                    // The query read here comes from the current state, so the user's search stays
                    // applied to the fresh rows.
                    setState {
                        copy(
                            isLoading = false,
                            organizationId = orgId,
                            accounts = filterAccounts(rows, query),
                            errorMessage = null,
                        )
                    }
                }
                .onFailure { t ->
                    Napier.e("SalesAccountList refresh failed", t)
                    // An exception without a message falls back to the localized load error text.
                    val msg = t.message
                        ?: getStringOutsideComposable(Res.string.sales_account_load_accounts_error)
                    // Accounts are not cleared, so the previously shown list stays visible
                    // alongside the error.
                    setState { copy(isLoading = false, organizationId = orgId, errorMessage = msg) }
                    setEffect { SalesAccountListContract.Effect.ShowSnack(msg) }
                }
        }
    }

    /**
     * Matching trims the query and ignores case: for "  acme " an account named "ACME Corp"
     * matches, and a blank query returns the list unchanged. A null domain or industry counts as
     * empty, so it never matches a non-blank query.
     */
    private fun filterAccounts(accounts: List<SalesAccount>, query: String): List<SalesAccount> {
        val q = query.trim().lowercase()
        if (q.isBlank()) return accounts
        return accounts.filter {
            it.name.contains(q, true) ||
                (it.domain.orEmpty()).contains(q, true) ||
                (it.industry.orEmpty()).contains(q, true)
        }
    }
}
