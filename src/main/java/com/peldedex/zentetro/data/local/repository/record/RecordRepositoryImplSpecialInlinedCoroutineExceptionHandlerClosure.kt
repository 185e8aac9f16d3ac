/*
 * Registered under CoroutineExceptionHandler.Key, it receives uncaught exceptions from coroutines
 * that have it in their context and logs each through Napier at error level, stack trace included.
 */
package com.peldedex.zentetro.data.local.repository.record

import io.github.aakira.napier.Napier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class RecordRepositoryImplSpecialInlinedCoroutineExceptionHandlerClosure(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // A null message prints as the text null.
        Napier.e(
            "pushAndUpload failed unexpectedly: ${exception.message}",
            exception,
        )
    }
}
