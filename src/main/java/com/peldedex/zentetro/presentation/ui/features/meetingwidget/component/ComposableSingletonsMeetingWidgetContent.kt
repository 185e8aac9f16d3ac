/*
 * Holds composable lambdas for the meeting widget. Two render MeetingWidgetContent in a fixed 400
 * by 72 dp box with an onEvent that does nothing, so any event the content emits is dropped. Three
 * draw a single PlatformIcon. Each lambda is stored in a property of the object, so every read
 * returns the same instance.
 */
package com.peldedex.zentetro.presentation.ui.features.meetingwidget.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.features.meetingwidget.MeetingWidgetContract

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.notes_chip_remove_event

import org.jetbrains.compose.resources.stringResource

@Suppress("ktlint", "detekt", "unused")
internal object ComposableSingletonsMeetingWidgetContentKt {
    val `lambda$_1424139169`: @Composable () -> Unit = {
        Box(modifier = Modifier.width(400.dp).height(72.dp)) {
            // A Recording phase with an elapsed time and a label, which fills the widget's running
            // layout.
            MeetingWidgetContent(
                state = MeetingWidgetContract.State(
                    visible = true,
                    phase = MeetingWidgetContract.Phase.Recording,
                    elapsedTime = "32:14",
                    meetingLabel = "Startup Discussion Continuation"
                ),
                onEvent = {}
            )
        }
    }

    val `lambda$712881339`: @Composable () -> Unit = {
        Box(modifier = Modifier.width(400.dp).height(72.dp)) {
            // Only visible is set; every other State field keeps its constructor default.
            MeetingWidgetContent(
                state = MeetingWidgetContract.State(visible = true),
                onEvent = {}
            )
        }
    }

    /**
     * A close icon at 14 dp, labelled with the remove-event string.
     */
    val `lambda$1002480304`: @Composable () -> Unit = {
        PlatformIcon(
            icon = AppIcons.closeFilled,
            contentDescription = stringResource(Res.string.notes_chip_remove_event),
            size = 14.dp
        )
    }

    /**
     * The stop icon is the only one here with a null contentDescription.
     */
    val `lambda$1805543758`: @Composable () -> Unit = {
        PlatformIcon(
            icon = AppIcons.stop,
            contentDescription = null
        )
    }

    /**
     * The same close icon, but with no size argument, so PlatformIcon's default size applies.
     */
    val `lambda$1901877825`: @Composable () -> Unit = {
        PlatformIcon(
            icon = AppIcons.closeFilled,
            contentDescription = stringResource(Res.string.cancel)
        )
    }
}
