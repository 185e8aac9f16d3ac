package com.peldedex.zentetro.domain.model

import org.jetbrains.compose.resources.StringResource

/**
 * Data class to represent error dialog content for error conditions
 */
data class ErrorDialogContent(
    val title: StringResource,
    val message: StringResource
)
