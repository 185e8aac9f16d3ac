package com.peldedex.zentetro.presentation.ui.features.home.component.timeline

/**
 * Per-row UI inputs, resolved per item inside the LazyList itemsIndexed body.
 */
data class RowUiInputs(
    val uploadProgress: Float,
    val fileExists: Boolean,
    val hasMeetingLink: Boolean = false,
)
