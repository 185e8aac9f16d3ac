/*
 * Helpers for Compose and text: Dp-to-pixel conversion with a given or ambient density, linear
 * interpolation, first-word extraction and SHA-256 hex hashing.
 */
package com.peldedex.zentetro.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Density
import okio.ByteString.Companion.toByteString

@Stable
fun Dp.toPxf(density: Density): Float {
    return with(density) { toPx() }
}

@Stable
@Composable
fun Dp.toPxf(): Float {
    return toPxf(LocalDensity.current)
}

@Stable
fun lerpF(start: Float, stop: Float, fraction: Float): Float {
    // A fraction of 0 gives start and 1 gives stop, e.g. lerpF(10f, 20f, 0.25f) = 12.5; fractions
    // outside 0..1 extrapolate.
    return (1 - fraction) * start + fraction * stop
}

fun String.getFirstName(): String {
    // A blank string trims to empty and gives an empty name.
    val name = trim().split("\\s+".toRegex()).firstOrNull()
    return name ?: this
}

fun String.hash(): String {
    return encodeToByteArray().toByteString().sha256().hex()
}
