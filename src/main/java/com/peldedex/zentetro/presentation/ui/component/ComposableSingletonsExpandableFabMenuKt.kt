/*
 * Keeps two prebuilt composable icon lambdas as single shared values that code in this module can
 * pass as icon content. Each draws a ZenteTroGradientIcon with its own Cupertino glyph.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.runtime.Composable
import com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.CupertinoIcons
import com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.filled.textBubble
import com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.outlined.wandAndStars
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.insights
import org.jetbrains.compose.resources.stringResource

object ComposableSingletonsExpandableFabMenuKt {
    /**
     * Draws the filled textBubble glyph. Its description comes from the insights string, which is
     * resolved on each composition.
     */
    internal val lambda1326975143: @Composable () -> Unit = {
        ZenteTroGradientIcon(
            imageVector = CupertinoIcons.Filled.textBubble,
            contentDescription = stringResource(
                Res.string.insights
            )
        )
    }

    /**
     * This icon also uses the insights string, so screen readers announce both icons the same way.
     */
    internal val lambda1614908418: @Composable () -> Unit = {
        ZenteTroGradientIcon(
            imageVector = CupertinoIcons.Default.wandAndStars,
            contentDescription = stringResource(
                Res.string.insights
            )
        )
    }
}
