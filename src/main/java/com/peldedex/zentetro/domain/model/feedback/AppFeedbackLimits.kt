package com.peldedex.zentetro.domain.model.feedback

/** Client-side validation caps for feedback. */
object AppFeedbackLimits {
    /** Max size of the encoded screenshot bytes (2 MB). */
    const val MAX_SCREENSHOT_BYTES = 2 * 1024 * 1024

    /** Max feedback text length. */
    const val MAX_MESSAGE_CHARS = 2000

    /** On-device downscale target for the longest screenshot edge. */
    const val SCREENSHOT_MAX_EDGE_PX = 1600
}
