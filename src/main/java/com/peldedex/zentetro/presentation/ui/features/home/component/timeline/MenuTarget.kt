/*
 * Recording id plus Offset for a menu; equal when both fields match.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component.timeline

import androidx.compose.ui.geometry.Offset

internal data class MenuTarget(
    val recordingId: Int,
    val position: Offset
)
