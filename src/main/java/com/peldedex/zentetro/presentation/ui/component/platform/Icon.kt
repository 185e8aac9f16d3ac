package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The app's icon for a plain vector (an [AppIcon]'s `material`, a Cupertino glyph, a drawable):
 * Material 3's icon, tinted with the content colour unless told otherwise.
 */
@Composable
fun Icon(
    imageVector: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    // Fully qualified because this function has the same name and signature; an unqualified call
    // would recurse into itself.
    androidx.compose.material3.Icon(
        imageVector = imageVector,
        contentDescription = contentDescription,
        modifier = modifier,
        tint = tint,
    )
}
