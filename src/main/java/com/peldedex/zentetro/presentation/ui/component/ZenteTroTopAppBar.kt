package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.peldedex.zentetro.navigation.LocalAppNavigator

/**
 * A customizable top app bar component.
 * Includes back navigation handling.
 *
 * @param title The title content to display in the top bar
 * @param modifier Modifier to be applied to the top bar
 * @param hasBackNavigation Whether to show back navigation icon
 * @param handleBackClick Custom back click handler. If not provided, it will pop the navigator.
 * @param actions Optional trailing actions to show in the top bar
 * @param colors Colors to be used for the top app bar
 */
@Suppress("LongParameterList")
@Composable
fun ZenteTroTopAppBar(
    modifier: Modifier = Modifier,
    hasBackNavigation: Boolean = false,
    handleBackClick: (() -> Unit)? = null,
    actions: (@Composable () -> Unit)? = null,
    colors: TopAppBarColors = TopAppBarDefaults.topAppBarColors(
        containerColor = MaterialTheme.colorScheme.background
    ),
    title: @Composable () -> Unit = {
        Text(
            text = "ZenteTro",
            style = MaterialTheme.typography.titleLarge
        )
    },
) {
    // Throws if no navigator is provided above this composable, so the bar can only be used inside
    // the app's navigation tree.
    val navigator: Navigator = LocalAppNavigator.currentOrThrow

    TopAppBar(
        title = title,
        modifier = modifier,
        navigationIcon = {
            if (hasBackNavigation) {
                // Keyed on handleBackClick and navigator so the lambda is rebuilt when either
                // changes; a stale capture would call an old handler or navigator.
                val backNavigationAction = remember(handleBackClick, navigator) {
                    {
                        // The elvis branch runs only when handleBackClick is null, so a custom
                        // handler fully replaces popping; the navigator is not popped after it.
                        handleBackClick?.invoke() ?: navigator.pop()
                    }
                }
                // Remembered on backNavigationAction so the click lambda stays the same instance
                // across recompositions until the action itself changes.
                IconButton(
                    onClick = remember(backNavigationAction) {
                        {
                            backNavigationAction()
                        }
                    }
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Default.ArrowBack,
                        contentDescription = "Back",
                    )
                }
                // Registered only while hasBackNavigation is true, so the system back gesture runs
                // the same action as the icon; without it, system back would skip a custom
                // handler.
                BackHandler(
                    enabled = true,
                    onBack = remember(backNavigationAction) {
                        {
                            backNavigationAction()
                        }
                    }
                )
            }
        },
        actions = {
            actions?.invoke()
        },
        windowInsets = WindowInsets(
            top = 0,
            bottom = 0,
            left = 0,
            right = 0,
        ),
        colors = colors
    )
}
