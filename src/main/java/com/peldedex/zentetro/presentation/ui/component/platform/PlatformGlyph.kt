/*
 * Draws one symbol from a bundled symbol font as a single text character, centered in a square box
 * of the given size. The font size follows the box size, and accessibility semantics are added
 * only when a description is given.
 */
package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.graphics.Color
import org.jetbrains.compose.resources.Font
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Font resource built by hand from a fixed path into another module's generated resources, with no
 * qualifiers, so one file serves every configuration.
 */
@OptIn(InternalResourceApi::class)
private val CalfSymbolsFont =
    FontResource(
        id = "font:sf_symbols",
        items =
            setOf(
                ResourceItem(
                    qualifiers = setOf(),
                    path = "composeResources/com.mohamedrejeb.calf.calf_cupertino_icons.generated.resources/font/sf_symbols.ttf",
                    offset = -1,
                    size = -1,
                ),
            ),
    )

// Glyph font size relative to the box size
const val GlyphScale = 0.85f

@Composable
fun PlatformGlyph(
    glyph: Int,
    size: Dp,
    tint: Color,
    contentDescription: String?,
    modifier: Modifier,
) {
    val symbolsFont = FontFamily(Font(CalfSymbolsFont))
    // For example, a 24 dp box gives 20.4 dp, converted to sp with the current density.
    val fontSize = with(LocalDensity.current) { (size * GlyphScale).toSp() }
    // The glyph is used as a UTF-16 code unit; Char(Int) throws for values outside 0 to 0xFFFF.
    // The string is rebuilt only when the glyph changes.
    val symbolString = remember(glyph) { Char(glyph).toString() }
    // Without a description no semantics are attached, so the glyph reads as decorative.
    val semanticsModifier =
        if (contentDescription != null) {
            Modifier.semantics {
                this.contentDescription = contentDescription
                role = Role.Image
            }
        } else {
            Modifier
        }

    Box(
        modifier = modifier
            .size(size)
            .then(semanticsModifier),
        contentAlignment = Alignment.Center,
    ) {
        // Unbounded wrapping, no soft wrap, one line and visible overflow let a glyph wider than
        // the box draw past its edges instead of wrapping or being cut off.
        Text(
            text = symbolString,
            modifier = Modifier.wrapContentSize(unbounded = true),
            style = TextStyle(
                color = tint,
                fontSize = fontSize,
                fontFamily = symbolsFont,
                textAlign = TextAlign.Center,
            ),
            overflow = TextOverflow.Visible,
            softWrap = false,
            maxLines = 1,
        )
    }
}
