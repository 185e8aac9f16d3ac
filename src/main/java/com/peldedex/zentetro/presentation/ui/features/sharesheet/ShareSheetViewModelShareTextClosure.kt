/*
 * Builds the share text from the summary or transcript, appends the public link if there is one,
 * logs the share, then passes text and title to the share port. A generation check after the link
 * lookup, which can suspend, drops stale sessions.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

import com.peldedex.zentetro.analytics.logShareSheetShareText
import com.peldedex.zentetro.presentation.utils.markdownToPlainText

import io.github.aakira.napier.Napier

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/** Share-text action: shares the current tab's text, with the existing public link appended when present. */
internal class ShareSheetViewModelShareTextClosure(
    private val args: ShareSheetArgs,
    private val viewModel: ShareSheetViewModel,
    private val gen: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A blank summary becomes null, so the fallback below picks the transcript instead.
        val summaryPlain = args.summaryMarkdown?.takeIf { it.isNotBlank() }
            ?.let { markdownToPlainText(it).trim() }
        val transcript = args.transcriptText?.takeIf { it.isNotBlank() }
        // The current tab's source wins and the other is the fallback; if both are missing,
        // nothing is shared or logged.
        val baseText = (if (args.currentTab == ShareTab.SUMMARY) (summaryPlain ?: transcript) else (transcript ?: summaryPlain))
            ?: return

        var link: String? = null
        val cur = viewModel.local.value
        if (!args.isSharedView && cur.linkExists) {
            // A cached URL skips the fetch; a null fetch result leaves the text without a link.
            link = cur.linkUrl ?: viewModel.fetchExistingUrl(args, gen)
        }
        if (gen != viewModel.generation) return

        // For example, text "Notes" with link "u" becomes "Notes", a blank line, then "u".
        val text = if (link != null) "$baseText\n\n$link" else baseText
        viewModel.analyticsHelper.logShareSheetShareText(
            args.currentTab.name.lowercase(),
            link != null,
        )
        @Suppress("TooGenericExceptionCaught")
        try {
            viewModel.shareTextPort.shareText(text, args.title)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Napier.w("ShareSheet shareText failed: ${e.message}")
        }
    }
}
