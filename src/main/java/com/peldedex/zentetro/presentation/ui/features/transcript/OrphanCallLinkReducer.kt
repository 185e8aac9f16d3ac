/*
 * Pure transitions for the state of linking an unlinked call to an account, where each step
 * returns a copy of the current OrphanCallLinkState instead of changing it. The flags model
 * opening the picker, loading accounts or failing, then linking and succeeding or failing; every
 * step except the two failures clears errorMessage.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.salesaccount.AccountSuggestion
import com.peldedex.zentetro.domain.repository.remote.CallLinkResolution

object OrphanCallLinkReducer {
    fun shouldCheck(groupingEnabled: Boolean, alreadyLinked: Boolean): Boolean =
        groupingEnabled && !alreadyLinked

    /**
     * A null or unresolved resolution marks the call as an orphan, while a resolved one yields
     * null, meaning there is no orphan state.
     */
    fun fromResolution(resolution: CallLinkResolution?): TranscriptContract.OrphanCallLinkState? =
        if (resolution == null || resolution.isUnresolved) {
            TranscriptContract.OrphanCallLinkState(isOrphan = true)
        } else {
            null
        }

    /**
     * Loading is flagged only when no accounts are held yet, so reopening after a successful load
     * shows the list at once.
     */
    fun openPicker(current: TranscriptContract.OrphanCallLinkState): TranscriptContract.OrphanCallLinkState =
        current.copy(
            pickerOpen = true,
            isLoadingAccounts = current.accounts.isEmpty(),
            errorMessage = null,
        )

    fun onAccountsLoaded(
        current: TranscriptContract.OrphanCallLinkState,
        accounts: List<AccountSuggestion>,
    ): TranscriptContract.OrphanCallLinkState =
        current.copy(
            accounts = accounts,
            isLoadingAccounts = false,
            errorMessage = null,
        )

    fun onAccountsLoadFailed(
        current: TranscriptContract.OrphanCallLinkState,
        message: String,
    ): TranscriptContract.OrphanCallLinkState =
        current.copy(
            isLoadingAccounts = false,
            errorMessage = message,
        )

    fun onLinkStart(current: TranscriptContract.OrphanCallLinkState): TranscriptContract.OrphanCallLinkState =
        current.copy(
            isLinking = true,
            errorMessage = null,
        )

    /**
     * Success clears the orphan flag and closes the picker, whereas onLinkFailed leaves pickerOpen
     * as it was.
     */
    fun onLinkSuccess(
        current: TranscriptContract.OrphanCallLinkState,
        linkedAccountName: String,
    ): TranscriptContract.OrphanCallLinkState =
        current.copy(
            isOrphan = false,
            pickerOpen = false,
            isLinking = false,
            linkedAccountName = linkedAccountName,
            errorMessage = null,
        )

    fun onLinkFailed(
        current: TranscriptContract.OrphanCallLinkState,
        message: String,
    ): TranscriptContract.OrphanCallLinkState =
        current.copy(
            isLinking = false,
            errorMessage = message,
        )
}
