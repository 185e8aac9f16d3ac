package com.peldedex.zentetro.presentation.ui.features.transcript.component.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme

/**
 * The player's floating "glass" container: a translucent surface with a hairline edge and a soft
 * shadow, clipped to [shape]. Content is laid out in a box, so it can align itself.
 */
@Composable
fun GlassSurface(
    shape: Shape,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // The theme local is read as a dark-mode flag.
    val dark = LocalAppTheme.current
    // The dark theme gets a slightly more see-through fill and a stronger edge (0.14 against
    // 0.08), so the edge still shows.
    val fill = MaterialTheme.colorScheme.surface.copy(alpha = if (dark) 0.82f else 0.88f)
    val edge = MaterialTheme.colorScheme.onSurface.copy(alpha = if (dark) 0.14f else 0.08f)
    // The shadow comes before the clip and does not clip, so it draws outside the shape. Clipping
    // before the background keeps the fill inside the shape.
    Box(
        modifier = modifier
            .shadow(elevation = 12.dp, shape = shape, clip = false)
            .clip(shape)
            .background(fill, shape)
            .border(0.5.dp, edge, shape),
        content = content,
    )
}
