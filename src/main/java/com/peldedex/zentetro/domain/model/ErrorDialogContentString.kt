package com.peldedex.zentetro.domain.model

/**
 * Data class to represent error dialog content with string messages
 */
data class ErrorDialogContentString(
    val title: String,
    val message: String
)
