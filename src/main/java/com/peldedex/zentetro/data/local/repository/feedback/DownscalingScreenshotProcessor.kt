package com.peldedex.zentetro.data.local.repository.feedback

import com.peldedex.zentetro.domain.model.feedback.FeedbackScreenshot
import com.peldedex.zentetro.domain.repository.feedback.ScreenshotProcessor
import com.peldedex.zentetro.platform.image.downscaleToJpeg
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The production [ScreenshotProcessor]: shrinks attached images through the platform
 * `downscaleToJpeg` seam, which resizes and JPEG-encodes them.
 *
 * Strategy: resize to a 1600px long edge at the first quality that fits within 2 MB; if that
 * still overshoots, retry at a lower quality. The work runs on [Dispatchers.Default].
 *
 * Apart from cancellation, never throws: an undecodable image and any throw from the
 * downscaler come back as a [Result.failure].
 */
class DownscalingScreenshotProcessor(
    private val downscale: (ByteArray, Int, Int) -> ByteArray? = ::downscaleToJpeg,
) : ScreenshotProcessor {

    override suspend fun prepare(bytes: ByteArray): Result<FeedbackScreenshot> =
        withContext(Dispatchers.Default) {
            try {
                // Qualities are tried in order, highest first; the first encoding within
                // MAX_IMAGE_BYTES wins, so later entries run only when earlier ones overshoot.
                for (quality in QUALITIES) {
                    // A null from the downscaler means the input could not be decoded; that fails
                    // at once rather than trying the next quality.
                    val jpeg = downscale(bytes, MAX_LONG_EDGE_PX, quality)
                        ?: return@withContext Result.failure(
                            IllegalArgumentException("Not a readable image"),
                        )
                    if (jpeg.size <= MAX_IMAGE_BYTES) {
                        return@withContext Result.success(
                            FeedbackScreenshot(bytes = jpeg, fileName = FILE_NAME),
                        )
                    }
                }
                // Reached only when every quality in QUALITIES produced more than MAX_IMAGE_BYTES.
                Result.failure(
                    IllegalArgumentException("Image is still too large after shrinking"),
                )
            } catch (e: CancellationException) {
                // Rethrown before the catch-all so a cancelled coroutine stays cancelled instead
                // of turning into a Result.failure.
                throw e
            } catch (t: Throwable) {
                // Catches Throwable, not just Exception, so errors from the downscaler also come
                // back as a failure.
                Result.failure(t)
            }
        }

    private companion object {
        val QUALITIES = listOf(80, 55)

        /** Target length of the longer image edge, in pixels. */
        const val MAX_LONG_EDGE_PX = 1600

        /** Largest encoded size accepted for an attachment. */
        const val MAX_IMAGE_BYTES = 2 * 1024 * 1024

        /**
         * Every prepared screenshot carries this same name, since the output is always JPEG.
         */
        const val FILE_NAME = "screenshot.jpg"
    }
}
