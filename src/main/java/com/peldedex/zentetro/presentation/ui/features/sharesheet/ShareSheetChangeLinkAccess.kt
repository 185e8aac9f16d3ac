/*
 * Turns a recording's share link on or off for the share sheet, tagging each step with a
 * generation number. Turning it on goes through ensureLink. Turning it off calls the repository,
 * then clears the stored flag and the local link state. Analytics are logged only while gen still
 * equals generation, and the finally block resets linkBusy on every exit.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

import com.peldedex.zentetro.analytics.logShareSheetLinkAccess
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CancellationException
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.share_sheet_msg_link_error
import zentetro.composeapp.generated.resources.share_sheet_msg_link_off

internal suspend fun ShareSheetViewModel.changeLinkAccess(on: Boolean, args: ShareSheetArgs, gen: Int) {
    try {
        if (on) {
            val out = ensureLink(args, gen)
            if (out.isSuccess) {
                if (gen == generation) analyticsHelper.logShareSheetLinkAccess(true)
            } else {
                emit(gen, ShareSheetContract.Effect.ShowMessage(Res.string.share_sheet_msg_link_error))
            }
        } else {
            // With no remote id there is nothing to disable, and the finally block still clears
            // linkBusy.
            val remote = args.remoteId ?: return
            shareRepository.disableShareLink(remote, args.localRecordingId)
                .onSuccess {
                    shareLinkFlagStore.update(args.localRecordingId, false)
                    updateLocal(gen) { it.copy(linkUrl = null, linkExists = false) }
                    if (gen == generation) analyticsHelper.logShareSheetLinkAccess(false)
                    emit(gen, ShareSheetContract.Effect.ShowMessage(Res.string.share_sheet_msg_link_off))
                }
                .onFailure { emit(gen, ShareSheetContract.Effect.ShowMessage(Res.string.share_sheet_msg_link_error)) }
        }
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation is not reported as a link error.
        throw e
    } catch (e: Exception) {
        Napier.e("ShareSheet link access failed", e)
        emit(gen, ShareSheetContract.Effect.ShowMessage(Res.string.share_sheet_msg_link_error))
    } finally {
        updateLocal(gen) { it.copy(linkBusy = false) }
    }
}
