/*
 * Gets a share link for the sheet and passes it to block, reporting problems as a link error
 * message. A null link or any non-cancellation exception emits that message. block runs only while
 * gen still equals generation, so a superseded request resolves but does nothing. The finally step
 * clears linkBusy on every exit, including cancellation.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.share_sheet_msg_link_error

/**
 * Resolve o link (via [accessLink] quando [own], senão o `sharedLinkUrl` dos [args]) e invoca
 * [block] se o gen ainda é vigente.
 */
internal suspend fun ShareSheetViewModel.runWithAccessLink(
    own: Boolean,
    args: ShareSheetArgs,
    gen: Int,
    block: suspend (gen: Int, link: String) -> Unit,
    action: String,
) {
    try {
        val link = if (own) accessLink(args, gen) else args.sharedLinkUrl
        if (link == null) {
            emit(gen, ShareSheetContract.Effect.ShowMessage(Res.string.share_sheet_msg_link_error))
        } else if (gen == generation) {
            block(gen, link)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Napier.e("ShareSheet $action failed: ${e::class.simpleName}")
        emit(gen, ShareSheetContract.Effect.ShowMessage(Res.string.share_sheet_msg_link_error))
    } finally {
        updateLocal(gen) { it.copy(linkBusy = false) }
    }
}
