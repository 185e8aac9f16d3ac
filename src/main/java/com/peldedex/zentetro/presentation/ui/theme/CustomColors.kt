package com.peldedex.zentetro.presentation.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Marked immutable so Compose can skip recomposing readers when an equal instance is provided
 * again; every field is a plain Color value.
 */
@Immutable
data class CustomColors(
    val blue: Color,
    val lightBlue: Color,
    val green: Color,
    val amber: Color,
    val teal: Color,
    val cyan: Color,
    val purple: Color,
    val magenta: Color,
    val lime: Color,
    val peach: Color,
    val indigo: Color
)

private val LightCustomColors = CustomColors(
    blue = Color(0xFF2196F3),
    lightBlue = Color(0xFF4682B4),
    green = Color(0xFF4CAF50),
    amber = Color(0xFFFFC107),
    teal = Color(0xFF009688),
    cyan = Color(0xFF40E0D0),
    purple = Color(0xFF800080),
    magenta = Color(0xFFFF00FF),
    lime = Color(0xFF9E9D24),
    peach = Color(0xFFBF360C),
    indigo = Color(0xFF1A237E)
)

private val DarkCustomColors = CustomColors(
    blue = Color(0xFF64B5F6),
    lightBlue = Color(0xFF87CEFA),
    green = Color(0xFF81C784),
    amber = Color(0xFFFFD54F),
    teal = Color(0xFF4DB6AC),
    cyan = Color(0xFF00B7EB),
    purple = Color(0xFF8A2BE2),
    magenta = Color(0xFFFF4081),
    lime = Color(0xFFDCEDC8),
    peach = Color(0xFFFFAB91),
    indigo = Color(0xFFC5CAE9)
)

/**
 * Fixed colors shared by both themes; they do not change with dark mode.
 */
val redOrange = Color(0xFFF0675D)
val darkRed = Color(0xFF5F140F)

/**
 * The record colors are aliases of the fixed colors, so they look the same in light and dark
 * themes.
 */
val recordContainerColor = redOrange
val recordIconColor = darkRed

/**
 * CompositionLocal para acceder a los colores personalizados desde cualquier
 * Composable
 */
val LocalCustomColors = compositionLocalOf { LightCustomColors }

/**
 * CompositionLocal para determinar si el tema actual es oscuro o claro
 * Esto nos permite usar esta información en otros lugares de la app
 */
val LocalAppTheme = compositionLocalOf { false }

/**
 * Devuelve los colores personalizados apropiados para el tema actual (claro u
 * oscuro)
 */
fun customColors(darkTheme: Boolean): CustomColors {
    // Each call returns one of the two shared palette instances, so no new object is allocated per
    // call.
    return if (darkTheme) DarkCustomColors else LightCustomColors
}

/**
 * Proporciona los colores personalizados y la información de tema en la
 * jerarquía de Composables
 *
 * @param isDarkTheme Indica si se debe usar el tema oscuro o claro
 * @param content Contenido que tendrá acceso a los colores y tema
 */
@Composable
fun ProvidesCustomColorsAndTheme(
    isDarkTheme: Boolean,
    content: @Composable () -> Unit
) {
    val colors = customColors(isDarkTheme)
    // Both locals are provided together so the palette and the dark flag read by descendants never
    // disagree.
    CompositionLocalProvider(
        LocalCustomColors provides colors,
        LocalAppTheme provides isDarkTheme,
        content = content
    )
}

/**
 * Devuelve colores personalizados específicos para su uso con el gradiente de
 * Parrot AI
 *
 * Esta función es útil cuando se desea acceder a los colores para aplicar el
 * gradiente sin tener que especificar cada color individualmente en diferentes
 * partes del código.
 *
 * @return Lista de colores para el gradiente usados en diferentes diseños
 */
val parrotAIGradientColors: List<Color>
    @Composable
    get() {
    // Reads the provided palette, so outside ProvidesCustomColorsAndTheme this returns the light
    // colors from the LocalCustomColors default.
    val customColors = LocalCustomColors.current
    return listOf(
        customColors.lightBlue,
        customColors.blue,
        customColors.magenta
    )
}

/**
 * Devuelve una configuración de puntos de parada personalizada para el gradiente
 * radial de Parrot AI
 *
 * Esta configuración permite crear variaciones específicas del gradiente radial
 * base, controlando la posición de cada color para lograr efectos visuales
 * particulares.
 *
 * @return Array predefinido de pares (posición, color) para el gradiente
 */
val parrotAIColorStops: Array<Pair<Float, Color>>
    @Composable
    get() {
    // Stops run from magenta at the centre to lightBlue at the edge, the reverse of the order in
    // getParrotAIGradientColors, with blue placed at 60% of the radius.
    val customColors = LocalCustomColors.current
    return arrayOf(
        0.0f to customColors.magenta,
        0.6f to customColors.blue,
        1.0f to customColors.lightBlue
    )
}
