/*
 * Holds one shared composable lambda that draws the microphone icon, with its content description
 * taken from the localized voice string.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import androidx.compose.runtime.Composable
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.ask_voice_cd
import org.jetbrains.compose.resources.stringResource

internal object ComposableSingletonsAskScreenKt {
    @JvmField
    val lambda_1214909368: @Composable () -> Unit = {
        PlatformIcon(imageVector = AppIcons.mic, contentDescription = stringResource(Res.string.ask_voice_cd))
    }
}
