package com.peldedex.zentetro.presentation.ui.component.story

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.runDesktopComposeUiTest
import kotlin.test.Test
import kotlin.test.assertEquals
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.android_call_1
import zentetro.composeapp.generated.resources.android_call_2

/** The story viewer: its timer moves through the stories, and holding a story pauses it. */
class StoryScreenTest {
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `a story held and let go plays on to the next one`() = runDesktopComposeUiTest(width = 240, height = 480) {
        var finished = 0
        mainClock.autoAdvance = false
        setContent {
            StoryScreen(
                stories = listOf(StoryItem("First", Res.drawable.android_call_1), StoryItem("Second", Res.drawable.android_call_2)),
                onClose = {},
                onFinished = { finished++ },
            )
        }
        // Held past the long-press timeout on the right side of the screen, then let go.
        onRoot().performTouchInput { down(center) }
        mainClock.advanceTimeBy(1_000)
        onRoot().performTouchInput { up() }
        // The first story's bar takes about five seconds; with two stories, reaching the second finishes.
        mainClock.advanceTimeBy(8_000)
        assertEquals(1, finished)
    }
}
