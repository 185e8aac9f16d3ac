/*
 * Drives a create-or-edit form for a sales account. Given an id, it loads the existing account; it
 * keeps the form fields and a submit flag in one state, and saves or deletes through the
 * repositories. Field events pass through updateForm, which recomputes canSubmit from the new
 * state on each change, so the flag follows the name and domain rules. Load, submit and delete
 * each run in screenModelScope and set a busy flag first. On failure they log, store an error
 * message and show a snack, falling back to a localized string when the error has no message.
 */
package com.peldedex.zentetro.presentation.ui.features.salesaccount

import com.peldedex.zentetro.domain.model.salesaccount.SalesAccountDraft
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import com.peldedex.zentetro.domain.repository.salesaccount.SalesAccountRepository
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.salesaccount.SalesAccountEditContract.Effect
import com.peldedex.zentetro.presentation.ui.features.salesaccount.SalesAccountEditContract.Event
import com.peldedex.zentetro.presentation.ui.features.salesaccount.SalesAccountEditContract.State
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import io.github.aakira.napier.Napier
import kotlinx.coroutines.launch
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.sales_account_delete_error
import zentetro.composeapp.generated.resources.sales_account_delete_success
import zentetro.composeapp.generated.resources.sales_account_load_account_error
import zentetro.composeapp.generated.resources.sales_account_save_error

internal class SalesAccountEditViewModel(
    private val accountId: String?,
    private val repository: SalesAccountRepository,
    private val organizationRepository: OrganizationRepository,
) : BaseViewModel<Event, State, Effect>() {

    /**
     * The id is put into state first so that delete and submit can read it from currentState. A
     * new form skips loading and only computes canSubmit from the initial fields.
     */
    init {
        setState {
            copy(accountId = this@SalesAccountEditViewModel.accountId)
        }
        if (accountId != null) {
            hydrate(accountId)
        } else {
            recalculateSubmit()
        }
    }

    override fun createInitialState(): State = State()

    override fun handleEvent(event: Event) {
        when (event) {
            is Event.OnNameChange -> updateForm { copy(name = event.value) }
            is Event.OnDomainChange -> updateForm { copy(domain = event.value) }
            is Event.OnIndustryChange -> updateForm { copy(industry = event.value) }
            is Event.OnNotesChange -> updateForm { copy(notes = event.value) }
            Event.OnSubmit -> submit()
            // Delete takes two steps: this only raises the dialog flag, and the repository is
            // called only on OnConfirmDelete.
            Event.OnDeleteClick -> setState { copy(showDeleteDialog = true) }
            Event.OnDismissDeleteDialog -> setState { copy(showDeleteDialog = false) }
            Event.OnConfirmDelete -> deleteAccount()
        }
    }

    private fun deleteAccount() {
        // Returns without action when there is no id, or when a delete is already marked as in
        // progress.
        val id = currentState.accountId ?: return
        if (currentState.isDeleting) return
        screenModelScope.launch {
            setState { copy(isDeleting = true, showDeleteDialog = false, errorMessage = null) }
            // On success isDeleting is left set, and two effects are sent in order: the success
            // snack, then NavigateBackAfterDelete.
            repository.delete(id).fold(
                onSuccess = {
                    setEffect { Effect.ShowSnack(getStringOutsideComposable(Res.string.sales_account_delete_success)) }
                    setEffect { Effect.NavigateBackAfterDelete }
                },
                onFailure = { error ->
                    Napier.e("SalesAccountEdit delete failed", error)
                    val fallback = getStringOutsideComposable(Res.string.sales_account_delete_error)
                    setState { copy(isDeleting = false, errorMessage = error.message ?: fallback) }
                    setEffect { Effect.ShowSnack(error.message ?: fallback) }
                },
            )
        }
    }

    private fun hydrate(id: String) {
        screenModelScope.launch {
            setState { copy(isLoading = true, errorMessage = null) }
            // Use the locally stored account when present, otherwise fetch it remotely.
            val result = repository.getById(id)?.let { Result.success(it) }
                ?: repository.refreshById(id)
            result.fold(
                onSuccess = { account ->
                    setState {
                        // Absent optional fields become empty strings for the text fields.
                        // canSubmit is recomputed afterwards because this setState bypasses
                        // updateForm.
                        copy(
                            accountId = account.id,
                            name = account.name,
                            domain = account.domain.orEmpty(),
                            industry = account.industry.orEmpty(),
                            notes = account.notes.orEmpty(),
                            isLoading = false,
                            errorMessage = null,
                        )
                    }
                    recalculateSubmit()
                },
                onFailure = { error ->
                    Napier.e("SalesAccountEdit hydrate failed", error)
                    val fallback = getStringOutsideComposable(Res.string.sales_account_load_account_error)
                    setState { copy(isLoading = false, errorMessage = error.message ?: fallback) }
                    setEffect { Effect.ShowSnack(error.message ?: fallback) }
                },
            )
        }
    }

    private fun submit() {
        val current = currentState
        // Checks a snapshot of state. isSubmitting is set before the coroutine starts, so a later
        // OnSubmit reaching this check returns early.
        if (!current.canSubmit || current.isSubmitting) return
        setState { copy(isSubmitting = true, errorMessage = null) }

        screenModelScope.launch {
            // Any failure while looking up the organization is swallowed, and the save goes ahead
            // with a null organizationId.
            val organizationId = try {
                organizationRepository.getMyOrganization()?.id
            } catch (_: Throwable) {
                null
            }

            val editingId = current.accountId
            // Built from the snapshot taken at submit time, so edits made after submitting are not
            // included. The name is trimmed, and blank optional fields become null; for example, a
            // domain of "  " is sent as null.
            val draft = SalesAccountDraft(
                current.name.trim(),
                current.domain.cleanNullable(),
                current.industry.cleanNullable(),
                current.notes.cleanNullable(),
                null,
            )

            repository.save(
                organizationId,
                editingId,
                draft,
            ).fold(
                onSuccess = { saved ->
                    setState { copy(isSubmitting = false, errorMessage = null, accountId = saved.id) }
                    setEffect { Effect.NavigateBackWithId(saved.id) }
                },
                onFailure = { error ->
                    Napier.e("SalesAccountEdit submit failed", error)
                    val fallback = getStringOutsideComposable(Res.string.sales_account_save_error)
                    setState { copy(isSubmitting = false, errorMessage = error.message ?: fallback) }
                    setEffect { Effect.ShowSnack(error.message ?: fallback) }
                }
            )
        }
    }

    /**
     * Applies the field reducer, then sets canSubmit from the reduced state, so the flag matches
     * the state being stored.
     */
    private inline fun updateForm(crossinline reduce: State.() -> State) {
        setState { reduce().let { next -> next.copy(canSubmit = canSubmit(next)) } }
    }

    private fun recalculateSubmit() {
        setState { copy(canSubmit = canSubmit(this)) }
    }

    /**
     * Example: the name " a " trims to length 1, giving false. "Acme" with an empty domain gives
     * true. "Acme" with the domain "acme" gives false, because the regex needs a dot.
     */
    internal fun canSubmit(s: State): Boolean =
        s.name.trim().length >= 2 && isValidOptionalDomain(s.domain)

    private fun isValidOptionalDomain(value: String): Boolean {
        val v = value.trim()
        if (v.isBlank()) return true
        return DOMAIN_REGEX.matches(v)
    }

    /**
     * "  x " becomes "x", and "   " becomes null.
     */
    private fun String.cleanNullable(): String? = trim().ifBlank { null }

    private companion object {
        /**
         * Each label starts with a letter or digit and may contain hyphens, and at least two
         * dot-separated labels are required. "sales.acme.io" matches; "acme." and "-acme.io" do
         * not.
         */
        val DOMAIN_REGEX = Regex("^[A-Za-z0-9][A-Za-z0-9-]*(\\.[A-Za-z0-9][A-Za-z0-9-]*)+$")
    }
}
