/*
 * Declares the montserrat font files as lazily created FontResource extension properties on
 * Res.font, and a collector that registers them in a map by bare name. Each resource wraps one
 * ResourceItem whose path is MD plus font/<name>.ttf and whose qualifier set is empty. With no
 * qualifiers, that one file is used in every environment. The collector is what allFontResources
 * calls. Reading each property inside it runs that property's lazy initializer, so all nine fonts
 * are created the first time the font map is requested.
 */
@file:OptIn(InternalResourceApi::class)

package zentetro.composeapp.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * This prefix is the same one Res.readBytes and Res.getUri add, so the path
 * font/montserrat_thin.ttf names the same file whichever way it is reached.
 */
private const val MD: String = "composeResources/zentetro.composeapp.generated.resources/"

@ResourceContentHash(-1429648628)
internal val Res.font.montserrat_black: FontResource by lazy {
    // The id is "font:" followed by the property name, while the collector's map key drops the
    // "font:" part.
    FontResource(
        id = "font:montserrat_black",
        items = setOf(
            ResourceItem(
                setOf(),
                "${MD}font/montserrat_black.ttf",
                -1,
                -1,
            ),
    ))
}

/**
 * This has the same shape as montserrat_black, and so does every font below it: only the name, the
 * file path and the annotation's number differ.
 */
@ResourceContentHash(-270045286)
internal val Res.font.montserrat_bold: FontResource by lazy {
    FontResource(
        id = "font:montserrat_bold",
        items = setOf(
            ResourceItem(
                setOf(),
                "${MD}font/montserrat_bold.ttf",
                -1,
                -1,
            ),
    ))
}

@ResourceContentHash(-139458967)
internal val Res.font.montserrat_extrabold: FontResource by lazy {
    FontResource(
        id = "font:montserrat_extrabold",
        items = setOf(
            ResourceItem(
                setOf(),
                "${MD}font/montserrat_extrabold.ttf",
                -1,
                -1,
            ),
    ))
}

@ResourceContentHash(1224517747)
internal val Res.font.montserrat_extralight: FontResource by lazy {
    FontResource(
        id = "font:montserrat_extralight",
        items = setOf(
            ResourceItem(
                setOf(),
                "${MD}font/montserrat_extralight.ttf",
                -1,
                -1,
            ),
    ))
}

@ResourceContentHash(-168184553)
internal val Res.font.montserrat_light: FontResource by lazy {
    FontResource(
        id = "font:montserrat_light",
        items = setOf(
            ResourceItem(
                setOf(),
                "${MD}font/montserrat_light.ttf",
                -1,
                -1,
            ),
    ))
}

@ResourceContentHash(376798860)
internal val Res.font.montserrat_medium: FontResource by lazy {
    FontResource(
        id = "font:montserrat_medium",
        items = setOf(
            ResourceItem(
                setOf(),
                "${MD}font/montserrat_medium.ttf",
                -1,
                -1,
            ),
    ))
}

@ResourceContentHash(760423920)
internal val Res.font.montserrat_regular: FontResource by lazy {
    FontResource(
        id = "font:montserrat_regular",
        items = setOf(
            ResourceItem(
                setOf(),
                "${MD}font/montserrat_regular.ttf",
                -1,
                -1,
            ),
    ))
}

@ResourceContentHash(-603233695)
internal val Res.font.montserrat_semi_bold: FontResource by lazy {
    FontResource(
        id = "font:montserrat_semi_bold",
        items = setOf(
            ResourceItem(
                setOf(),
                "${MD}font/montserrat_semi_bold.ttf",
                -1,
                -1,
            ),
    ))
}

@ResourceContentHash(1647712411)
internal val Res.font.montserrat_thin: FontResource by lazy {
    FontResource(
        id = "font:montserrat_thin",
        items = setOf(
            ResourceItem(
                setOf(),
                "${MD}font/montserrat_thin.ttf",
                -1,
                -1,
            ),
    ))
}

@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  map.put("montserrat_black", Res.font.montserrat_black)
  map.put("montserrat_bold", Res.font.montserrat_bold)
  map.put("montserrat_extrabold", Res.font.montserrat_extrabold)
  map.put("montserrat_extralight", Res.font.montserrat_extralight)
  map.put("montserrat_light", Res.font.montserrat_light)
  map.put("montserrat_medium", Res.font.montserrat_medium)
  map.put("montserrat_regular", Res.font.montserrat_regular)
  // The key and the file name both keep the underscore in semi_bold, while extrabold and
  // extralight have none. Lookups must use the exact spelling.
  map.put("montserrat_semi_bold", Res.font.montserrat_semi_bold)
  map.put("montserrat_thin", Res.font.montserrat_thin)
}
