/*
 * Opens the system mail client with a message built by MailtoUri.build, running on the IO
 * dispatcher and reporting the outcome as a Result.
 */
package com.peldedex.zentetro.platform.email

import java.awt.Desktop
import java.net.URI
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MailComposer {
    suspend fun compose(to: List<String>, subject: String, body: String): Result<Unit> = withContext(Dispatchers.IO) {
        // Cancellation is rethrown; any other error becomes a failed Result
        try {
            // If the platform lacks the MAIL action, check throws IllegalStateException, which
            // becomes a failed Result.
            check(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) { "Mail action not supported" }
            val uri = URI(MailtoUri.build(to, subject, body))
            Desktop.getDesktop().mail(uri)
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
}
