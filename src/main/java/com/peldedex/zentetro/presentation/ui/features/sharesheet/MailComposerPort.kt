/*
 * Port for composing mail from recipients, subject and body, returning a Result.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

/** Öffnet den nativen Mail-Composer. */
fun interface MailComposerPort {
    suspend fun compose(to: List<String>, subject: String, body: String): Result<Unit>
}
