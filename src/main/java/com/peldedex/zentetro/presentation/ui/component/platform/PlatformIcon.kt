package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Draws an [AppIcon]: on macOS its SF Symbol glyph ([PlatformGlyph]) when the icon has one and
 * the symbols font is packaged, elsewhere its Material vector. [size] is the icon's box.
 */
@Composable
fun PlatformIcon(
    icon: AppIcon,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
    size: Dp = 24.dp,
) {
    val glyph = icon.cupertinoGlyph
    // All three must hold for the glyph path; otherwise the Material vector is used, so a missing
    // font never leaves a blank icon.
    if (isMacUi && glyph != null && symbolsFontPackaged) {
        PlatformGlyph(glyph, size, tint, contentDescription, modifier)
    } else {
        // The explicit material3 import wins over this package's Icon. size is applied as a
        // modifier here, but passed directly to the glyph path.
        Icon(
            imageVector = icon.material,
            contentDescription = contentDescription,
            modifier = modifier.size(size),
            tint = tint,
        )
    }
}

/** Whether the SF Symbols font [PlatformGlyph] loads is on the classpath. */
private val symbolsFontPackaged: Boolean by lazy {
    // Looked up once, lazily. A null resource means the font is not bundled, and every icon falls
    // back to vectors.
    AppIcon::class.java.classLoader.getResource(
        "composeResources/com.mohamedrejeb.calf.calf_cupertino_icons.generated.resources/font/sf_symbols.ttf",
    ) != null
}
