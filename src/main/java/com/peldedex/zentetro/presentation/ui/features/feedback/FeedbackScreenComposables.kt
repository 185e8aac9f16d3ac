/*
 * Holds four ready-made composable lambdas: two text labels and two icons. Their strings are
 * looked up with stringResource on the generated Res when they are composed. Because they are vals
 * on an object, each lambda is created once and shared by every caller.
 */
package com.peldedex.zentetro.presentation.ui.features.feedback

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.feedback_done
import zentetro.composeapp.generated.resources.feedback_screen_title
import zentetro.composeapp.generated.resources.feedback_screenshot_remove
import org.jetbrains.compose.resources.stringResource

object FeedbackScreenComposables {
    /**
     * It takes no receiver, so it fits any plain composable slot.
     */
    internal val lambda_335066612: @Composable () -> Unit = { // FeedbackScreen.kt:193
        Text(text = stringResource(Res.string.feedback_screen_title))
    }

    /**
     * The RowScope receiver means it can only be invoked inside a Row-scoped slot.
     */
    internal val lambda_579681488: @Composable RowScope.() -> Unit = { // FeedbackScreen.kt:571
        Text(
            text = stringResource(Res.string.feedback_done),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
    }

    /**
     * Unlike the close icon below, this 18 dp check icon passes no contentDescription.
     */
    internal val lambda_723870394: @Composable () -> Unit = { // FeedbackScreen.kt:312
        PlatformIcon(icon = AppIcons.check, contentDescription = null, size = 18.dp)
    }

    /**
     * At 20 dp it is 2 dp larger than the check icon, and it is labelled with the
     * screenshot-removal string.
     */
    internal val lambda_1218036542: @Composable () -> Unit = { // FeedbackScreen.kt:470
        PlatformIcon(
            icon = AppIcons.close,
            contentDescription = stringResource(Res.string.feedback_screenshot_remove),
            size = 20.dp
        )
    }
}
