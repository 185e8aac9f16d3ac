/*
 * Reads the bytes of a picked image and sends them to the view model in a ScreenshotPicked event.
 * If the read throws, it logs a warning and sends ScreenshotPickFailed instead.
 */
package com.peldedex.zentetro.presentation.ui.features.feedback

import com.mohamedrejeb.calf.core.PlatformContext
import com.mohamedrejeb.calf.io.KmpFile
import com.mohamedrejeb.calf.io.readByteArray

import io.github.aakira.napier.Napier

import kotlinx.coroutines.CoroutineScope

import java.util.concurrent.CancellationException

/** The platform read can throw; a failure is logged and reported instead. */
@Suppress("TooGenericExceptionCaught")
internal class FeedbackScreenContentScreenshotPickerClosure1x1x1(
    private val viewModel: FeedbackViewModel,
    private val file: KmpFile,
    private val pickerContext: PlatformContext,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.setEvent(
                FeedbackContract.Event.ScreenshotPicked(file.readByteArray(pickerContext)),
            )
        } catch (cause: CancellationException) {
            // Coroutine cancellation is rethrown so the coroutine stops. Without this, the
            // Throwable branch below would report cancellation as a failed pick.
            throw cause
        } catch (cause: Throwable) {
            Napier.w("Feedback: the picked image could not be read", cause)
            viewModel.setEvent(FeedbackContract.Event.ScreenshotPickFailed)
        }
    }
}
