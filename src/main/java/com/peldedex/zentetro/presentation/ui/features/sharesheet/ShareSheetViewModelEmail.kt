/*
 * Sends the share sheet's notes by email. It picks a link, builds a plain-text body from the
 * title, summary, pending line and link, then hands recipients, subject and body to the mail
 * composer. The gen value is compared with the current generation so that a superseded send is
 * dropped. Failures become a ShowMessage effect, and the busy flag is cleared on every exit.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

import com.peldedex.zentetro.analytics.logShareSheetEmailFailed
import com.peldedex.zentetro.analytics.logShareSheetEmailNotes
import com.peldedex.zentetro.analytics.shareSheetCountBucket
import com.peldedex.zentetro.presentation.utils.markdownToPlainText
import io.github.aakira.napier.Napier
import kotlin.coroutines.cancellation.CancellationException
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.share_sheet_email_link_line
import zentetro.composeapp.generated.resources.share_sheet_email_subject
import zentetro.composeapp.generated.resources.share_sheet_email_summary_pending
import zentetro.composeapp.generated.resources.share_sheet_msg_link_error
import zentetro.composeapp.generated.resources.share_sheet_msg_no_mail_app

internal suspend fun ShareSheetViewModel.sendEmail(
    recipient: Boolean,
    args: ShareSheetArgs,
    accessSheet: Boolean,
    gen: Int,
    to: List<String>,
    onlyEmail: String?,
) {
    try {
        val maybeLink =
            when {
                // For a recipient, the shared URL is used as given and may be null.
                recipient -> args.sharedLinkUrl
                accessSheet -> accessLink(args, gen)
                else -> ensureLink(args, gen).getOrNull()?.url
            }
        // Only non-recipient sends fail on a missing link; a recipient send without a link still
        // goes out, just without a link line.
        if (maybeLink == null && !recipient) {
            if (gen == generation) analyticsHelper.logShareSheetEmailFailed("link_error")
            emit(gen, ShareSheetContract.Effect.ShowMessage(Res.string.share_sheet_msg_link_error))
            return
        }
        val link = maybeLink

        // Blank or absent markdown yields null, so the body gets no summary.
        val plainNote =
            args.summaryMarkdown
                ?.takeIf { it.isNotBlank() }
                ?.let { markdownToPlainText(it) }
        val summaryPending =
            if (args.summaryStatus == SummaryStatus.PENDING) {
                resolveString(Res.string.share_sheet_email_summary_pending, emptyList())
            } else {
                null
            }
        val body =
            ShareSheetEmail.body(
                title = args.title,
                summaryPlain = plainNote,
                pendingLine = summaryPending,
                linkLine =
                    link?.let { resolveString(Res.string.share_sheet_email_link_line, listOf(it)) },
            )
        val subject = resolveString(Res.string.share_sheet_email_subject, listOf(args.title))
        // Stop here if a newer generation began while the strings were being resolved.
        if (gen != generation) return
        val result = mailComposer.compose(to, subject, body)
        if (gen != generation) return
        // Analytics record the bucketed recipient count and whether a single address was targeted.
        if (result.isSuccess) {
            analyticsHelper.logShareSheetEmailNotes(
                shareSheetCountBucket(to.size),
                onlyEmail != null,
            )
        } else {
            analyticsHelper.logShareSheetEmailFailed("no_mail_app")
            emit(gen, ShareSheetContract.Effect.ShowMessage(Res.string.share_sheet_msg_no_mail_app))
        }
    } catch (ce: CancellationException) {
        throw ce // never swallow structured-concurrency cancellation
    } catch (e: Exception) {
        Napier.e("ShareSheet email failed", e)
        // The failure is logged to analytics only while this generation is still current.
        if (gen == generation) analyticsHelper.logShareSheetEmailFailed("no_mail_app")
        emit(gen, ShareSheetContract.Effect.ShowMessage(Res.string.share_sheet_msg_no_mail_app))
    } finally {
        // Always clear the send flag, also when cancelled or failing.
        updateLocal(gen) { it.copy(emailBusy = false) }
    }
}
