/*
 * Holds fixed composable lambdas, each kept in an object field so the same instance is reused
 * rather than rebuilt on every call. Three of them draw parts of a search-and-ask row: an
 * icon-only square of RowHeight, a search-notes label row and an ask-anything label row. The two
 * label rows share the same horizontal padding, RowHeight height and single-line clipped text. The
 * last two render SearchAskRow itself with no-op function arguments and differ only in whether the
 * second argument is an empty lambda or null.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon

import zentetro.composeapp.generated.resources.f7_ask_anything
import zentetro.composeapp.generated.resources.f7_search_notes
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.search

import org.jetbrains.compose.resources.stringResource

internal object `ComposableSingletons$SearchAskRowKt` {

    /**
     * The icon stands alone in a centered RowHeight square with no text beside it, so it carries a
     * readable description.
     */
    internal val `lambda$-2017797873`: @Composable () -> Unit = {
        Box(Modifier.size(RowHeight), contentAlignment = Alignment.Center) {
            PlatformIcon(
                AppIcons.searchOutlined,
                stringResource(Res.string.search),
                Modifier.size(20.dp),
                MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }

    internal val `lambda$357619375`: @Composable () -> Unit = {
        Row(
            Modifier.padding(horizontal = 14.dp).height(RowHeight),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The description is null because the label next to it already names the row.
            PlatformIcon(
                AppIcons.searchOutlined,
                null,
                Modifier.size(20.dp),
                MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.width(8.dp))
            // One line with an ellipsis keeps the label inside the fixed RowHeight, so a long
            // string is cut off instead of wrapping.
            Text(
                stringResource(Res.string.f7_search_notes),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }

    internal val `lambda$-1666163509`: @Composable () -> Unit = {
        Row(
            Modifier.padding(horizontal = 14.dp).height(RowHeight),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Slightly smaller than the search icon (18 dp versus 20 dp) and tinted primary, while
            // its label keeps onSurfaceVariant.
            PlatformIcon(
                AppIcons.AutoAwesomeFilled,
                null,
                Modifier.size(18.dp),
                MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.width(8.dp))
            Text(
                stringResource(Res.string.f7_ask_anything),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }

    /**
     * Both function arguments are empty lambdas, so invoking them does nothing, and 16 dp padding
     * surrounds the row.
     */
    internal val `lambda$1962284800`: @Composable () -> Unit = {
        SearchAskRow({}, {}, Modifier.padding(16.dp))
    }

    /**
     * Same as the previous value except that the second argument is null, so SearchAskRow is shown
     * without it.
     */
    internal val `lambda$181197065`: @Composable () -> Unit = {
        SearchAskRow({}, null, Modifier.padding(16.dp))
    }
}
