/*
 * Holds reusable composable content blocks: a one-line prompt row drawn inside a box, an empty row
 * slot, an icon-plus-label row and a plain retry label. Each block is a lambda with a BoxScope or
 * RowScope receiver, so a caller places it inside its own Box or Row. All text comes from string
 * resources, and the styles that are set come from the current MaterialTheme.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon

import zentetro.composeapp.generated.resources.f7_ask_anything
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.generate_summary_button
import zentetro.composeapp.generated.resources.retry

import org.jetbrains.compose.resources.stringResource

/**
 * The blocks are stored as vals on a single object, so each read returns the same lambda instance
 * rather than building a new one.
 */
public object `ComposableSingletons$NoteScreenContentKt` {
    // "Ask anything" prompt shown inside the glass surface
    internal val `lambda$-1914562777`: @Composable BoxScope.() -> Unit = {
        Row(
            Modifier.height(44.dp)
                .padding(horizontal = 15.dp),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no content description, so screen readers get only the text beside it.
            // It shares the onSurfaceVariant tint with that text, and the row's 7dp spacing
            // separates the two.
            PlatformIcon(
                AppIcons.ChatBubbleOutline,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // maxLines = 1 keeps the prompt on a single line within the fixed 44dp row height
            // instead of wrapping.
            Text(
                stringResource(Res.string.f7_ask_anything),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Normal,
                maxLines = 1,
            )
        }
    }

    // Empty content for the reader bottom bar
    internal val `lambda$-1125394378`: @Composable RowScope.() -> Unit = {}

    /**
     * An empty Spacer padded by 4dp on every side measures 8dp by 8dp, which leaves an 8dp gap
     * between the 20dp icon and the label.
     */
    internal val `lambda$-592094141`: @Composable RowScope.() -> Unit = {
        PlatformIcon(
            AppIcons.AutoAwesomeRounded,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.padding(4.dp))
        Text(
            stringResource(Res.string.generate_summary_button),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * No style or color is set, so the label takes the text style provided by the enclosing
     * content.
     */
    internal val `lambda$-482237868`: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.retry))
    }
}
