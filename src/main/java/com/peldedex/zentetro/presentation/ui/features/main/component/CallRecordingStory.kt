/*
 * Shows a six-step illustrated walkthrough about call recording and picks the step text and
 * screenshots for the current platform. The steps are built once into a list of StoryItem values.
 * That list goes to StoryScreen, which displays it and reports closing or completion through the
 * two callbacks. A system back press is routed to the same close callback, so both exits behave
 * alike.
 */
package com.peldedex.zentetro.presentation.ui.features.main.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.backhandler.BackHandler
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.platform.platform
import com.peldedex.zentetro.presentation.ui.component.story.StoryItem
import com.peldedex.zentetro.presentation.ui.component.story.StoryScreen
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.story_screen_step_1
import zentetro.composeapp.generated.resources.story_screen_step_1_info
import zentetro.composeapp.generated.resources.story_screen_step_2
import zentetro.composeapp.generated.resources.story_screen_step_3
import zentetro.composeapp.generated.resources.story_screen_step_4
import zentetro.composeapp.generated.resources.story_screen_step_5
import zentetro.composeapp.generated.resources.story_screen_step_6
import zentetro.composeapp.generated.resources.android_story_screen_step_1_info
import zentetro.composeapp.generated.resources.android_story_screen_step_2
import zentetro.composeapp.generated.resources.android_story_screen_step_3
import zentetro.composeapp.generated.resources.android_story_screen_step_4
import zentetro.composeapp.generated.resources.apple_pone_ic
import zentetro.composeapp.generated.resources.call_rec_1
import zentetro.composeapp.generated.resources.call_rec_2
import zentetro.composeapp.generated.resources.call_rec_3
import zentetro.composeapp.generated.resources.call_rec_4
import zentetro.composeapp.generated.resources.call_rec_5
import zentetro.composeapp.generated.resources.android_call_1
import zentetro.composeapp.generated.resources.android_call_2
import zentetro.composeapp.generated.resources.android_call_3
import zentetro.composeapp.generated.resources.android_call_4
import zentetro.composeapp.generated.resources.android_call_5

/**
 * onClose is called both from StoryScreen and on a back press. onFinished defaults to doing
 * nothing, so callers that only care about dismissal can omit it.
 */
@Composable
fun CallRecordingStory(
    onClose: () -> Unit,
    onFinished: () -> Unit = {},
) {
    // The handler is enabled unconditionally, so while this story is composed every back press is
    // consumed here and turned into onClose instead of reaching outer handlers.
    BackHandler(true) { onClose() }

    // Every platform other than Android gets the iOS texts and images, not just iOS itself.
    val isIOS = platform.os != AppPlatform.ANDROID

    // Keyed on nothing, so the list and its resolved strings are built on first composition and
    // reused on later recompositions. Strings are fetched through getStringOutsideComposable
    // because this calculation lambda is not a composable context.
    val callRecordingStories = remember {
        listOf(
            StoryItem(
                text = getStringOutsideComposable(Res.string.story_screen_step_1),
                image = Res.drawable.apple_pone_ic,
                info = if (isIOS) {
                    getStringOutsideComposable(Res.string.story_screen_step_1_info)
                } else {
                    getStringOutsideComposable(Res.string.android_story_screen_step_1_info)
                },
            ),
            StoryItem(
                text = if (isIOS) {
                    getStringOutsideComposable(Res.string.story_screen_step_2)
                } else {
                    getStringOutsideComposable(Res.string.android_story_screen_step_2)
                },
                image = if (isIOS) {
                    Res.drawable.call_rec_1
                } else {
                    Res.drawable.android_call_1
                },
            ),
            StoryItem(
                text = if (isIOS) {
                    getStringOutsideComposable(Res.string.story_screen_step_3)
                } else {
                    getStringOutsideComposable(Res.string.android_story_screen_step_3)
                },
                image = if (isIOS) {
                    Res.drawable.call_rec_2
                } else {
                    Res.drawable.android_call_2
                },
            ),
            StoryItem(
                text = if (isIOS) {
                    getStringOutsideComposable(Res.string.story_screen_step_4)
                } else {
                    getStringOutsideComposable(Res.string.android_story_screen_step_4)
                },
                image = if (isIOS) {
                    Res.drawable.call_rec_3
                } else {
                    Res.drawable.android_call_3
                },
            ),
            StoryItem(
                text = getStringOutsideComposable(Res.string.story_screen_step_5),
                image = if (isIOS) {
                    // Steps 5 and 6 share one text across platforms and vary only the image.
                    Res.drawable.call_rec_4
                } else {
                    Res.drawable.android_call_4
                },
            ),
            StoryItem(
                text = getStringOutsideComposable(Res.string.story_screen_step_6),
                image = if (isIOS) {
                    Res.drawable.call_rec_5
                } else {
                    Res.drawable.android_call_5
                },
            ),
        )
    }

    // Both callbacks are forwarded unchanged, and this composable adds no logic around closing or
    // finishing.
    StoryScreen(
        stories = callRecordingStories,
        onClose = onClose,
        onFinished = onFinished,
    )
}
