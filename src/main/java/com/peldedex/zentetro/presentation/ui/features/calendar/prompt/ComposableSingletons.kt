package com.peldedex.zentetro.presentation.ui.features.calendar.prompt

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.f7_calendar_prompt_connect
import zentetro.composeapp.generated.resources.home_calendar_prompt_dismiss_cd
import org.jetbrains.compose.resources.stringResource

/**
 * The property names hold characters that break the usual naming rule, so the lint check is
 * silenced for the whole object.
 */
@Suppress("ObjectPropertyNaming")
internal object `ComposableSingletons$CalendarPromptCardKt` {
    /**
     * Holds the close icon once so every composition reuses the same lambda; the 16 dp size and
     * outline tint keep it small and muted.
     */
    val `lambda$-1912377168`: @Composable () -> Unit = {
        PlatformIcon(
            icon = AppIcons.CloseOutlined,
            contentDescription = stringResource(Res.string.home_calendar_prompt_dismiss_cd),
            modifier = Modifier.size(
                size = 16.dp
            ),
            tint = MaterialTheme.colorScheme.outline
        )
    }

    /**
     * Runs in a RowScope, so it can only be placed inside a row-based slot such as a button's
     * content.
     */
    val `lambda$1300322373`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(Res.string.f7_calendar_prompt_connect),
            fontWeight = FontWeight.Bold
        )
    }
}
