/*
 * Holds fixed composable content blocks for the chat screen as values on a single object, so each
 * lambda is created once and reused on every read. They draw a verified badge, the new-chat button
 * label, add and forum icons, and a thin progress bar. All but the last are plain `@Composable ()
 * -> Unit` slots. The last is an extension on AnimatedVisibilityScope, so it fits only where
 * animated-visibility content is expected.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppLinearProgressIndicator
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.chat_button_new
import zentetro.composeapp.generated.resources.ic_verified

import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

object ComposableSingletonsChatScreenKt {
    /**
     * Badge is fixed at 24dp, with a literal content description instead of a string resource.
     */
    internal val lambda1470893463: @Composable () -> Unit = {
        Image(
            painter = painterResource(Res.drawable.ic_verified),
            contentDescription = "Verified",
            modifier = Modifier.size(24.dp)
        )
    }

    /**
     * The label is read from resources during composition, so it follows the current locale.
     */
    internal val lambda214437048: @Composable () -> Unit = {
        Text(
            text = stringResource(Res.string.chat_button_new)
        )
    }

    /**
     * Draws the add icon with a null description, so accessibility services skip it; the next
     * value draws the same.
     */
    internal val lambda337340985: @Composable () -> Unit = {
        PlatformIcon(
            icon = AppIcons.add,
            contentDescription = null
        )
    }

    internal val lambda378111159: @Composable () -> Unit = {
        PlatformIcon(
            icon = AppIcons.add,
            contentDescription = null
        )
    }

    internal val lambda1490437759: @Composable () -> Unit = {
        PlatformIcon(
            icon = AppIcons.forum,
            contentDescription = null
        )
    }

    /**
     * The scope receiver is not used inside; the bar spans full width at 2dp tall.
     */
    internal val lambda309430886: @Composable AnimatedVisibilityScope.() -> Unit = {
        AppLinearProgressIndicator(
            modifier = Modifier.fillMaxWidth().height(2.dp)
        )
    }
}
