package com.peldedex.zentetro.presentation.ui.features.ask

import org.jetbrains.compose.resources.StringResource

/**
 * UI error state: a message resource with an optional numeric format argument
 * and a flag telling whether the action can be retried.
 */
data class AskErrorUi(
    val message: StringResource,
    val formatArg: Int? = null,
    val retryable: Boolean = false,
)
