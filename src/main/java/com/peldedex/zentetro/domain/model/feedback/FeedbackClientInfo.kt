package com.peldedex.zentetro.domain.model.feedback

/** Client diagnostics bundle. */
data class FeedbackClientInfo(
    val appVersion: String,
    val platform: String,
    val device: String,
    val language: String,
)
