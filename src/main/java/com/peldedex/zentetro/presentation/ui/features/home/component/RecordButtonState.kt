/*
 * Immutable value holding three recording flags and the elapsed time as text.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component

data class RecordButtonState(
    val idle: Boolean,
    val inProgress: Boolean,
    val paused: Boolean,
    val elapsed: String
)
