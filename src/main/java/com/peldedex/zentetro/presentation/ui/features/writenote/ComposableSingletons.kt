/*
 * Supplies reusable composable content slots for the write-note screen: a save icon, a title text,
 * a title-field placeholder and two content-field placeholders. Each slot is built once as an
 * object field and cast to the (Composer, Int) -> Unit shape that composable lambdas take. None of
 * the blocks capture outside values; they read only string resources and the current
 * MaterialTheme. Because of this, the same instance can be reused on every composition rather than
 * building a new lambda each time.
 */
package com.peldedex.zentetro.presentation.ui.features.writenote

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.note_content_hint
import zentetro.composeapp.generated.resources.note_title_hint
import zentetro.composeapp.generated.resources.save_note
import zentetro.composeapp.generated.resources.write_your_note

import org.jetbrains.compose.resources.stringResource

object ComposableSingletonsWriteNoteScreenKt {
    internal val `lambda$1829900915`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 1829900915,
        tracked = false,
        block = @Composable {
            // The contentDescription gives the icon an accessible label taken from the save_note
            // string.
            PlatformIcon(
                icon = AppIcons.checkFilled,
                contentDescription = stringResource(Res.string.save_note),
            )
        },
    ) as (Composer, Int) -> Unit

    internal val `lambda$1972414003`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 1972414003,
        tracked = false,
        block = @Composable {
            Text(
                text = stringResource(Res.string.write_your_note),
            )
        },
    ) as (Composer, Int) -> Unit

    internal val `lambda$1419785742`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 1419785742,
        tracked = false,
        block = @Composable {
            Text(
                text = stringResource(Res.string.note_title_hint),
                style = MaterialTheme.typography.headlineSmall,
            )
        },
    ) as (Composer, Int) -> Unit

    internal val `lambda$-631786735`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = -631786735,
        tracked = false,
        block = @Composable {
            // An alpha of 0.6f draws the hint at 60% of onSurfaceVariant's opacity, so it reads
            // fainter than the full-strength colour.
            Text(
                text = stringResource(Res.string.note_content_hint),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
            )
        },
    ) as (Composer, Int) -> Unit

    /**
     * Renders the same faded content hint as the previous slot, kept as a separate instance under
     * its own key.
     */
    internal val `lambda$-1893855448`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = -1893855448,
        tracked = false,
        block = @Composable {
            Text(
                text = stringResource(Res.string.note_content_hint),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
            )
        },
    ) as (Composer, Int) -> Unit
}
