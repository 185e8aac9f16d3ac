/*
 * Declares one suspending step that turns raw screenshot bytes into a FeedbackScreenshot, with
 * failure reported through Result.
 */
package com.peldedex.zentetro.domain.repository.feedback

import com.peldedex.zentetro.domain.model.feedback.FeedbackScreenshot

/** Prepares an attached screenshot. */
interface ScreenshotProcessor {
    suspend fun prepare(bytes: ByteArray): Result<FeedbackScreenshot>
}
