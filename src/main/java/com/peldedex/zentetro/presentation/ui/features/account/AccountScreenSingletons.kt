/*
 * Holds the account screen's title and top-bar Compose lambdas as object-level values, so each is
 * created once and the same instance is reused on every recomposition.
 */
package com.peldedex.zentetro.presentation.ui.features.account

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.account
import org.jetbrains.compose.resources.stringResource

/**
 * Composable lambdas of [AccountScreen] that capture nothing and are therefore shared.
 */
internal object AccountScreenSingletons {
    val accountTitle: @Composable () -> Unit =
        @Composable { Text(stringResource(Res.string.account)) }

    val accountTopBar: @Composable () -> Unit =
        @Composable {
            // The top bar takes the shared title lambda rather than building a new one.
            ZenteTroTopAppBar(
                title = accountTitle,
            )
        }
}
