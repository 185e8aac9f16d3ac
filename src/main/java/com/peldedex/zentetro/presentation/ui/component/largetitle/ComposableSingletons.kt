/*
 * Shared composable lambdas for the large-title component: an empty action row, a back icon picked
 * per platform, and a text label. Because they are vals on an object, each lambda exists once, and
 * every caller receives that same instance.
 */
package com.peldedex.zentetro.presentation.ui.component.largetitle

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.peldedex.zentetro.platform.getPlatform
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.Icon

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.back
import zentetro.composeapp.generated.resources.select

import org.jetbrains.compose.resources.stringResource

internal object ComposableSingletons {

    /**
     * Default for action slots; it draws nothing.
     */
    val emptyActions: @Composable RowScope.() -> Unit = {}

    val backNavigationIcon: @Composable () -> Unit = @Composable {
                // AppIcons.Back is used on Android and AppIcons.ArrowBackIosNew on any other
                // platform; the content description comes from the back string resource.
                Icon(
                    imageVector = if (getPlatform().os == AppPlatform.ANDROID) AppIcons.Back.material
                    else AppIcons.ArrowBackIosNew.material,
                    contentDescription = stringResource(Res.string.back),
                )
            }

    val selectText: @Composable () -> Unit = @Composable {
                Text(stringResource(Res.string.select))
            }

}
