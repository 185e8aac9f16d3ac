/*
 * Holds shared composable lambdas for the transcript screen's icon slots and button rows, each
 * created once on the object and reused across compositions. Three of the no-argument lambdas draw
 * a single themed icon with a localized content description, and two RowScope lambdas lay out an
 * icon, a gap and a text label inside a caller's row. Strings and colours are read inside each
 * lambda body, so a shared instance still picks up the current locale and theme whenever it runs.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.copy
import zentetro.composeapp.generated.resources.font_size_selector_title
import zentetro.composeapp.generated.resources.generate_summary_button
import zentetro.composeapp.generated.resources.org_share_action_share
import zentetro.composeapp.generated.resources.share_link

import org.jetbrains.compose.resources.stringResource

/**
 * Stable instances for Composable lambdas used in TranscriptLegacyContent
 * This prevents unnecessary recompositions by ensuring lambdas are not recreated
 */
internal object ComposableSingletons {
    val lambda1459405008ZenteTro_composeApp: @Composable () -> Unit =
        @Composable {
            // The icon alone carries the meaning here, so the localized title doubles as its
            // accessibility label, and onSurface keeps it readable on the surface colour.
            PlatformIcon(
                icon = AppIcons.textSize,
                contentDescription = stringResource(Res.string.font_size_selector_title),
                tint = MaterialTheme.colorScheme.onSurface,
            )
        }

    val lambda639234069ZenteTro_composeApp: @Composable () -> Unit =
        @Composable {
            PlatformIcon(
                icon = AppIcons.linkOutlined,
                contentDescription = stringResource(Res.string.share_link),
                tint = MaterialTheme.colorScheme.onSurface,
            )
        }

    val lambda1391627966ZenteTro_composeApp: @Composable () -> Unit =
        @Composable {
            PlatformIcon(
                icon = AppIcons.groupsOutlined,
                contentDescription = stringResource(Res.string.org_share_action_share),
                tint = MaterialTheme.colorScheme.onSurface,
            )
        }

    @Suppress("unused")
    val lambda451169260ZenteTro_composeApp: @Composable () -> Unit =
        @Composable {
            // Empty composable content
        }

    val lambda188746578ZenteTro_composeApp: @Composable RowScope.() -> Unit =
        @Composable {
            // A null description marks the icon as decorative, since the Text that follows already
            // names the action for screen readers.
            PlatformIcon(icon = AppIcons.autoAwesomeRounded, contentDescription = null, modifier = Modifier.size(20.dp))
            // Padding on an empty Spacer sets its whole size: 4dp on every side gives an 8dp by
            // 8dp gap, wider than the 6dp gap in the copy row.
            Spacer(modifier = Modifier.padding(4.dp))
            Text(
                text = stringResource(Res.string.generate_summary_button),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
        }

    val lambda1422847434ZenteTro_composeApp: @Composable RowScope.() -> Unit =
        @Composable {
            PlatformIcon(icon = AppIcons.copy, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(modifier = Modifier.width(6.dp))
            Text(text = stringResource(Res.string.copy))
        }
}
