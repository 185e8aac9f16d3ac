/*
 * Holds two composable lambdas stored as fixed values so each is built only once. The first draws
 * the close icon. The second renders StoryScreen with a single sample story whose close and finish
 * handlers do nothing.
 */
package com.peldedex.zentetro.presentation.ui.component.story

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.call_rec_5
import zentetro.composeapp.generated.resources.story_screen_close
import zentetro.composeapp.generated.resources.story_screen_step_1_info
import zentetro.composeapp.generated.resources.story_screen_step_6

import org.jetbrains.compose.resources.stringResource

object ComposableSingletonsStoryScreen {
    /**
     * A white 28 dp close icon whose content description is resolved through stringResource, so it
     * must run inside composition.
     */
    internal val lambda1735569570: @Composable () -> Unit = {
        PlatformIcon(
            icon = AppIcons.closeFilled,
            contentDescription = stringResource(Res.string.story_screen_close),
            modifier = Modifier.size(size = 28.dp),
            tint = Color.White,
        )
    }

    /**
     * The single StoryItem gets its text and info from getStringOutsideComposable instead of
     * stringResource, and the empty onClose and onFinished handlers mean ending the story has no
     * effect here.
     */
    internal val lambda2120464129: @Composable () -> Unit = {
        StoryScreen(
            stories = listOf(
                StoryItem(
                    text = getStringOutsideComposable(Res.string.story_screen_step_6),
                    info = getStringOutsideComposable(Res.string.story_screen_step_1_info),
                    image = Res.drawable.call_rec_5
                )
            ),
            onClose = { },
            onFinished = { },
        )
    }
}
