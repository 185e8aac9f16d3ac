/*
 * Stores two shared composable lambdas, a localized search_languages label and a search icon. Both
 * are built once as values, so the same instances can be reused wherever this module needs them.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.search_languages
import org.jetbrains.compose.resources.stringResource

object ComposableSingletonsLanguageBottomSheetKt {
    internal val lambdaMinus1684424316: @Composable () -> Unit = {
        Text(
            text = stringResource(
                Res.string.search_languages
            )
        )
    }

    /**
     * The null description gives screen readers nothing to announce for this icon.
     */
    internal val lambda2099530821: @Composable () -> Unit = {
        PlatformIcon(
            icon = AppIcons.searchOutlined,
            contentDescription = null
        )
    }
}
