package com.peldedex.zentetro.domain.model.feedback

/** A ready-to-upload screenshot. */
class FeedbackScreenshot(
    val bytes: ByteArray,
    val fileName: String,
)
