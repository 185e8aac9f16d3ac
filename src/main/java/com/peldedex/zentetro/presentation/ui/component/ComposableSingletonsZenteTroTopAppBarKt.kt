/*
 * Supplies two shared values: a composable that draws nothing and a back-navigation icon whose
 * glyph depends on the running platform.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.runtime.Composable
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.platform.platform
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.Icon
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.back
import org.jetbrains.compose.resources.stringResource

object ComposableSingletonsZenteTroTopAppBarKt {
    /**
     * The body is empty, so placing this lambda composes no UI.
     */
    internal val lambdaMinus1068552976: @Composable () -> Unit = {}

    internal val lambda1117537669: @Composable () -> Unit = {
        Icon(
            imageVector = if (platform.os == AppPlatform.ANDROID) {
                AppIcons.back.material
            } else {
                AppIcons.arrowBackIosNew.material
            },
            contentDescription = stringResource(
                Res.string.back
            )
        )
    }
}
