/*
 * Builds the app's Material 3 text styles on one font family made from bundled Montserrat font
 * resources. montserrat() ties each of nine font files to one weight, all in the normal upright
 * style, so Compose can pick the matching file when a style asks for a weight. The Typography
 * getter calls it once and gives every one of the fifteen Material slots that family, each with
 * its own size and weight. Because the resource fonts are resolved inside composition, both can
 * only be read from composable code.
 */
package com.peldedex.zentetro.presentation.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.montserrat_black
import zentetro.composeapp.generated.resources.montserrat_bold
import zentetro.composeapp.generated.resources.montserrat_extrabold
import zentetro.composeapp.generated.resources.montserrat_extralight
import zentetro.composeapp.generated.resources.montserrat_light
import zentetro.composeapp.generated.resources.montserrat_medium
import zentetro.composeapp.generated.resources.montserrat_regular
import zentetro.composeapp.generated.resources.montserrat_semi_bold
import zentetro.composeapp.generated.resources.montserrat_thin

import org.jetbrains.compose.resources.Font

/**
 * Composable because the resources Font function resolves its font file during composition.
 * Weights run from Thin to Black, and only FontStyle.Normal is registered, so no italic file
 * exists for a style to select.
 */
@Composable
fun montserrat(): FontFamily = FontFamily(
    Font(
        Res.font.montserrat_thin,
        FontWeight.Thin,
        FontStyle.Normal,
    ),
    Font(
        Res.font.montserrat_extralight,
        FontWeight.ExtraLight,
        FontStyle.Normal,
    ),
    Font(Res.font.montserrat_light, FontWeight.Light, FontStyle.Normal),
    Font(Res.font.montserrat_regular, FontWeight.Normal, FontStyle.Normal),
    Font(Res.font.montserrat_medium, FontWeight.Medium, FontStyle.Normal),
    Font(Res.font.montserrat_semi_bold, FontWeight.SemiBold, FontStyle.Normal),
    Font(Res.font.montserrat_bold, FontWeight.Bold, FontStyle.Normal),
    Font(Res.font.montserrat_extrabold, FontWeight.ExtraBold, FontStyle.Normal),
    Font(Res.font.montserrat_black, FontWeight.Black, FontStyle.Normal),
)

val Typography: Typography
    /**
     * A composable getter rather than a stored value, since building the styles calls
     * montserrat(), which needs composition; each read builds a new Typography.
     */
    @Composable
    get() {
        // Read once into a local so all fifteen styles share one FontFamily instead of calling
        // montserrat() for each slot.
        val montserrat = montserrat()
        // W400 equals Normal, W500 equals Medium and W700 equals Bold, so titleLarge at W700
        // resolves to the montserrat_bold file. Only bodyLarge and bodyMedium set lineHeight; the
        // other slots leave it unspecified.
        return Typography(
            displayLarge = TextStyle(fontSize = 50.sp, fontFamily = montserrat, fontWeight = FontWeight.W400),
            displayMedium = TextStyle(fontSize = 40.sp, fontFamily = montserrat, fontWeight = FontWeight.W400),
            displaySmall = TextStyle(fontSize = 30.sp, fontFamily = montserrat, fontWeight = FontWeight.W400),
            headlineLarge = TextStyle(fontSize = 28.sp, fontFamily = montserrat, fontWeight = FontWeight.W400),
            headlineMedium = TextStyle(fontSize = 24.sp, fontFamily = montserrat, fontWeight = FontWeight.W400),
            headlineSmall = TextStyle(fontSize = 20.sp, fontFamily = montserrat, fontWeight = FontWeight.W500),
            bodyLarge = TextStyle(fontSize = 16.sp, fontFamily = montserrat, lineHeight = 24.sp, fontWeight = FontWeight.W400),
            bodyMedium = TextStyle(fontSize = 14.sp, fontFamily = montserrat, lineHeight = 20.sp, fontWeight = FontWeight.W400),
            bodySmall = TextStyle(fontSize = 12.sp, fontFamily = montserrat, fontWeight = FontWeight.W400),
            titleLarge = TextStyle(fontSize = 18.sp, fontFamily = montserrat, fontWeight = FontWeight.W700),
            titleMedium = TextStyle(fontSize = 14.sp, fontFamily = montserrat, fontWeight = FontWeight.W700),
            titleSmall = TextStyle(fontSize = 12.sp, fontFamily = montserrat, fontWeight = FontWeight.W500),
            labelLarge = TextStyle(fontSize = 13.sp, fontFamily = montserrat, fontWeight = FontWeight.W400),
            labelMedium = TextStyle(fontSize = 11.sp, fontFamily = montserrat, fontWeight = FontWeight.W400),
            labelSmall = TextStyle(fontSize = 9.sp, fontFamily = montserrat, fontWeight = FontWeight.W500),
        )
    }
