/*
 * Adapts the platform MailComposer to MailComposerPort, passing the arguments and the returned
 * Result through unchanged.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

import com.peldedex.zentetro.platform.email.MailComposer

class PlatformMailComposerPort(private val composer: MailComposer) : MailComposerPort {
    override suspend fun compose(to: List<String>, subject: String, body: String): Result<Unit> =
        composer.compose(to, subject, body)
}
