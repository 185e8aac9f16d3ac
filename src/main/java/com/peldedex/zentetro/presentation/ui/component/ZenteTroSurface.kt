/*
 * Wraps caller content in a rounded, outlined, lightly elevated container tinted from the Material
 * 3 color scheme, and makes it clickable only when a handler is supplied.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.material.Surface
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * Shared rounded elevated surface with a thin outline.
 * Becomes clickable when [onClick] is given.
 */
@Composable
fun ZenteTroSurface(
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val container = MaterialTheme.colorScheme.surfaceColorAtElevation(1.dp)
    // The outline uses the 8dp elevation tint against the 1dp fill, so the border reads slightly
    // stronger than the container.
    val border = BorderStroke(1.dp, MaterialTheme.colorScheme.surfaceColorAtElevation(8.dp))
    val shape = MaterialTheme.shapes.medium
    // Clipping comes before clickable so the click ripple stays inside the rounded shape; with a
    // null onClick the modifier passes through unchanged.
    val clickable = modifier
        .clip(shape)
        .let { if (onClick != null) it.clickable(onClick = onClick) else it }

    Surface(
        modifier = clickable,
        color = container,
        border = border,
        elevation = 1.dp,
    ) {
        content()
    }
}
