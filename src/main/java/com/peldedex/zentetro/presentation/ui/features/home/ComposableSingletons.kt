/*
 * Holds fixed pieces of home-screen content as composable lambdas stored in fields of one
 * singleton object, so each lambda instance exists once. Each lambda takes no parameters. It
 * builds its UI only from string resources, theme colors and typography, platform icons, progress
 * indicators and fixed sizes. Some lambdas declare a RowScope or AnimatedVisibilityScope receiver,
 * so they can only be invoked inside content that supplies that scope.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppLinearProgressIndicator
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.done
import zentetro.composeapp.generated.resources.processing_shared_file_message
import zentetro.composeapp.generated.resources.processing_shared_file_title
import zentetro.composeapp.generated.resources.retry
import zentetro.composeapp.generated.resources.search_recordings
import zentetro.composeapp.generated.resources.sort_recordings

import org.jetbrains.compose.resources.stringResource

/**
 * Fields are initialized when the object is first accessed, and every call site reads the same
 * lambda instances.
 */
internal object ComposableSingletonsHomeScreenKt {
    /**
     * Draws the search_recordings string in the onSurface color at 0.6 alpha, so it reads lighter
     * than full-strength onSurface text.
     */
    val `lambda$-474970183`: @Composable () -> Unit = {
        Text(
            text = stringResource(Res.string.search_recordings),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
        )
    }
    /**
     * The RowScope receiver means this must be called where a RowScope is available; its content
     * matches the lambda below, but the two are separate instances.
     */
    val `lambda$-117223940`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(Res.string.done),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge
        )
    }
    /**
     * Close icon labelled with the cancel string for accessibility, at the icon's default size.
     */
    val `lambda$832114166`: @Composable () -> Unit = {
        PlatformIcon(
            icon = AppIcons.closeOutlined,
            contentDescription = stringResource(Res.string.cancel)
        )
    }
    val `lambda$-887572705`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(Res.string.done),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge
        )
    }
    /**
     * Sort icon whose content description comes from the sort_recordings string.
     */
    val `lambda$-1115233288`: @Composable () -> Unit = {
        PlatformIcon(
            icon = AppIcons.sortOutlined,
            contentDescription = stringResource(Res.string.sort_recordings)
        )
    }
    /**
     * Needs an AnimatedVisibilityScope; draws a full-width 2 dp linear progress bar.
     */
    val `lambda$329676485`: @Composable AnimatedVisibilityScope.() -> Unit = {
        AppLinearProgressIndicator(
            modifier = Modifier.fillMaxWidth()
                .height(2.dp)
        )
    }
    /**
     * Composes nothing when invoked.
     */
    val `lambda$760362443`: @Composable () -> Unit = {
    }
    val `lambda$954511943`: @Composable () -> Unit = {
        Text(
            text = stringResource(Res.string.processing_shared_file_title),
            style = MaterialTheme.typography.headlineSmall
        )
    }
    /**
     * Stacks a spinner above a message, both centered horizontally in the full width.
     */
    val `lambda$2076791142`: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Size is applied before padding, so the bottom 16 dp comes out of the 48 dp box: the
            // indicator gets 48 by 32 dp, and the gap to the text stays inside that box.
            AppCircularProgressIndicator(
                modifier = Modifier.size(48.dp)
                    .padding(bottom = 16.dp)
            )
            // Center alignment keeps wrapped lines of the message lined up under the spinner.
            Text(
                text = stringResource(Res.string.processing_shared_file_message),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
    /**
     * Retry label with default text styling, for use inside a RowScope.
     */
    val `lambda$2001363833`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(Res.string.retry)
        )
    }
    /**
     * Same close icon and label as the earlier one, but fixed at 18 dp.
     */
    val `lambda$56846153`: @Composable () -> Unit = {
        PlatformIcon(
            icon = AppIcons.closeOutlined,
            contentDescription = stringResource(Res.string.cancel),
            modifier = Modifier.size(18.dp)
        )
    }
    /**
     * Shows EmptyRecordingHomeScreen with no arguments.
     */
    val `lambda$-1386530087`: @Composable () -> Unit = {
        EmptyRecordingHomeScreen()
    }

}
