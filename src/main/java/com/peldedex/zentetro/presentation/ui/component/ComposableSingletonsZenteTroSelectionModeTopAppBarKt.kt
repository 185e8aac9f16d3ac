/*
 * Provides two shared composable icon lambdas: a close icon tinted with the theme's onBackground
 * color and a filled trash icon tinted with the theme's error color. Both read MaterialTheme when
 * composed, so their colors follow whatever theme encloses the call site.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.Icon
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.CupertinoIcons
import com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.filled.trash
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.delete
import org.jetbrains.compose.resources.stringResource

object ComposableSingletonsZenteTroSelectionModeTopAppBarKt {
    /**
     * With a null description, screen readers skip this close icon.
     */
    internal val lambdaMinus356204677: @Composable () -> Unit = {
        PlatformIcon(
            icon = AppIcons.close,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onBackground
        )
    }

    /**
     * The size is fixed at 24 dp, and the delete string labels the icon for accessibility.
     */
    internal val lambda1629978420: @Composable () -> Unit = {
        Icon(
            imageVector = CupertinoIcons.Filled.trash,
            contentDescription = stringResource(
                Res.string.delete
            ),
            modifier = Modifier.size(size = 24.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }
}
