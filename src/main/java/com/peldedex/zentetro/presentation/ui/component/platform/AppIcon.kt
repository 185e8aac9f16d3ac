package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Platform-neutral icon reference:
 *
 * - [material]: the Material vector, built lazily on each access.
 * - [sfSymbol]: an optional SF Symbol name like `"mic.fill"`.
 * - [cupertinoGlyph]: an optional Cupertino glyph code.
 */
@Immutable
class AppIcon(
    val name: String,
    symbolName: String?,
    sfSymbolCode: Int?,
    private val materialIcon: () -> ImageVector,
) {
    val sfSymbol: String? = symbolName
    internal val cupertinoGlyph: Int? = sfSymbolCode

    /**
     * Calls the provider on every read and keeps no cached copy, so callers needing one instance
     * across reads should hold the result themselves.
     */
    val material: ImageVector get() = materialIcon()

    /**
     * Prints only the name, because the provider lambda has no readable form.
     */
    override fun toString() = "AppIcon($name)"
}
