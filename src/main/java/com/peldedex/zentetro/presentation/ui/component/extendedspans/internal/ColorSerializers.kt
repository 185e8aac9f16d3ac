/*
 * Converts nullable colors to strings of their ARGB integer and back, with "null" marking no
 * color.
 */
package com.peldedex.zentetro.presentation.ui.component.extendedspans.internal

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * Unspecified also becomes "null", so it deserializes to null rather than Unspecified.
 */
internal fun Color?.serialize(): String = if (this == null || this == Color.Unspecified) "null" else toArgb().toString()

internal fun String.deserializeToColor(): Color? = if (this == "null") null else Color(toInt())
