/*
 * Shows a full-screen sequence of story pages with one progress segment per page, advancing on a
 * timer and letting the user step back or forward by tap or horizontal swipe and pause by long
 * press. StoryScreen owns the index, progress, pause and swipe state. A timer effect fills
 * progress and bumps the index, while each gesture handler that changes the index also resets
 * progress to 0. StoryProgressBar turns the index and progress into filled segments, and
 * StoryContent renders one StoryItem inside a directional slide transition. A separate effect
 * calls onFinished once the last page is reached.
 */
package com.peldedex.zentetro.presentation.ui.component.story

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import kotlinx.coroutines.delay
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import kotlin.math.abs

@Composable
fun StoryScreen(
    stories: List<StoryItem>,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    onFinished: () -> Unit = {}
) {
    var currentStoryIndex by remember { mutableStateOf(0) }
    var isPaused by remember { mutableStateOf(false) }
    // Horizontal drag distance in pixels summed over a single drag; it is cleared at drag end so
    // each swipe is judged on its own.
    var swipeOffset by remember { mutableStateOf(0f) }
    val scope = rememberCoroutineScope()
    // Fill fraction of the current page, from 0 up to at least 1. It is shared by the timer, the
    // gesture handlers and the progress bar.
    var progress by remember { mutableStateOf(0f) }

    // Guarded so it fires only once, when the last story is reached
    // (for a single story, once its progress completes).
    var finishedFired by remember { mutableStateOf(false) }
    // Lets the effect below call the caller's latest onFinished without restarting when a new
    // lambda is passed.
    val currentOnFinished by rememberUpdatedState(onFinished)

    // Keyed on the boolean rather than on progress itself, so the effect reruns only when the page
    // changes or progress crosses 1, not on every timer tick.
    LaunchedEffect(currentStoryIndex, progress >= 1f) {
        // With several pages, arriving at the last index is enough: with 3 pages, moving to index
        // 2 fires at once, before its bar fills. With one page, it fires only after progress
        // reaches 1. An empty list never fires.
        if (!finishedFired &&
            stories.isNotEmpty() &&
            currentStoryIndex >= stories.size - 1 &&
            (stories.size > 1 || progress >= 1f)
        ) {
            // Set before the callback and never reset, so stepping back and returning to the last
            // page does not fire again.
            finishedFired = true
            currentOnFinished()
        }
    }

    // Auto progression timer
    LaunchedEffect(currentStoryIndex, isPaused) {
        // Restarting on index or pause cancels the running loop. Pausing keeps progress where it
        // was, so resuming continues from that value. With an empty list, the loop never runs.
        if (!isPaused && currentStoryIndex < stories.size) {
            // Each 16 ms tick adds 0.0032, so filling from 0 takes 313 ticks, at least about 5
            // seconds. If progress is already at or past 1, as when resuming on a finished last
            // page, the body is skipped.
            while (progress < 1f) {
                delay(16L)
                progress += 0.0016f * 2
            }
            // On the last page the index stays put and progress stays full, so the timer does
            // nothing further until the index or pause changes.
            if (currentStoryIndex < stories.size - 1) {
                currentStoryIndex++
                progress = 0f
            }
        }
    }

    // With an empty list, index 0 is not below size 0, so the background fades to black instead of
    // the theme background.
    val backgroundColor by animateColorAsState(
        targetValue = if (currentStoryIndex < stories.size) MaterialTheme.colorScheme.background else Color.Black,
        animationSpec = tween(
            durationMillis = 300,
            easing = FastOutSlowInEasing
        )
    )
    // The pointerInput key is Unit, so the drag detector is not restarted on recomposition; it
    // reads the delegated state, so it sees the current index.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                backgroundColor.copy(
                    alpha = 0.95f,
                )
            )
            .pointerInput(Unit) {
                detectDragGestures(
                    onDragEnd = {
                        if (abs(swipeOffset) > 100) {
                            // Only drags past 100 px count. A positive offset (drag right) goes
                            // back and a negative one goes forward, both bounded by the list ends.
                            // Example: a total drag of -150 px on page 0 of 3 moves to page 1 with
                            // progress 0; a drag of 80 px changes nothing.
                            if (swipeOffset > 0 && currentStoryIndex > 0) {
                                currentStoryIndex--
                                progress = 0f
                            } else if (swipeOffset < 0 && currentStoryIndex < stories.size - 1) {
                                currentStoryIndex++
                                progress = 0f
                            }
                        }
                        swipeOffset = 0f
                    },
                    onDrag = { change: PointerInputChange, dragAmount: Offset ->
                        change.consume()
                        swipeOffset += dragAmount.x
                    }
                )
            }
    ) {
        // Background overlay gradient (decor - blur over background)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .blur(50.dp)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Black.copy(alpha = 0.3f),
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.3f),
                        )
                    )
                )
        )
        // Top overlay controls
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .padding(horizontal = 8.dp, vertical = 48.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start

        ) {
            // Progress bar
            StoryProgressBar(
                storyCount = stories.size,
                currentIndex = currentStoryIndex,
                currentProgress = progress
            )
            // Puts space between the progress bar and the close button.
            Spacer(Modifier.height(16.dp))
            // Closing only calls onClose; no story state is changed here.
            IconButton(
                onClick = onClose,
                modifier = Modifier.size(40.dp)
            ) {
                Icon(
                    Icons.AutoMirrored.Rounded.ArrowBack,
                    tint = Color.White.copy(0.6f),
                    contentDescription = "Close",
                    modifier = Modifier.size(28.dp)
                )
            }
        }
        //Centered Content
        if (currentStoryIndex < stories.size) {
            // Drawn only when the index points at a real page, so stories[index] below is not read
            // on an empty list.
            AnimatedContent(
                targetState = currentStoryIndex,
                transitionSpec = {
                    if (targetState > initialState) {
                        // Moving forward slides the new page in from the right by its full width
                        // and the old page out to the left, each while fading.
                        slideInHorizontally { it } + fadeIn() togetherWith
                                slideOutHorizontally { -it } + fadeOut()
                    } else {
                        // Moving backward mirrors the direction. SizeTransform with clip off lets
                        // the sliding pages draw past the container bounds during the transition.
                        slideInHorizontally { -it } + fadeIn() togetherWith
                                slideOutHorizontally { it } + fadeOut()
                    }.using(SizeTransform(clip = false))
                },
                modifier = Modifier.align(Alignment.Center)
            ) { index ->
                val storyItem = stories[index]
                // The 120 dp vertical padding keeps the page clear of the progress bar and close
                // button above.
                StoryContent(
                    storyItem = storyItem,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(vertical = 120.dp)
                )
            }
        }
        // Tap navigation areas
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(vertical = 100.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Placed after the content, so this Row sits on top and receives the taps. The left
            // area has weight 1 of 3 and goes back one page; the 100 dp vertical padding keeps
            // both areas off the top and bottom bands.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .pointerInput(Unit) {
                        // onPress runs for every press, including taps. It waits for the finger to
                        // lift, then clears the pause, so a long-press pause lasts only while the
                        // finger is held.
                        detectTapGestures(
                            onTap = {
                                if (currentStoryIndex > 0) {
                                    currentStoryIndex--
                                    progress = 0f
                                }
                            },
                            onLongPress = { isPaused = true },
                            onPress = {
                                awaitRelease()
                                isPaused = false
                            }
                        )

                    }
            )
            // The right two thirds of the width advances one page on tap, with the same
            // hold-to-pause behaviour as the left area.
            Box(
                modifier = Modifier
                    .weight(2f)
                    .fillMaxHeight()
                    .pointerInput(Unit) {
                        detectTapGestures(
                            onTap = {
                                if (currentStoryIndex < stories.size - 1) {
                                    currentStoryIndex++
                                    progress = 0f
                                }
                            },
                            onLongPress = { isPaused = true },
                            onPress = {
                                awaitRelease()
                                isPaused = false
                            }
                        )
                    }
            )
        }
    }
}

@Composable
private fun StoryProgressBar(
    storyCount: Int,
    currentIndex: Int,
    currentProgress: Float
) {
    // Each segment has weight 1, so all segments share the width equally, with 4 dp gaps between
    // them.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Pages before the current one are full, the current one shows live progress, and later
        // ones are empty. Example: 4 pages, index 2, progress 0.5 gives 1, 1, 0.5 and 0.
        repeat(storyCount) { index ->
            val segmentProgress = when {
                index < currentIndex -> 1f
                index == currentIndex -> currentProgress
                else -> 0f
            }
            // A dim track behind each segment shows the unfilled part.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(3.dp)
                    .background(
                        Color.White.copy(alpha = 0.3f),
                        RoundedCornerShape(1.5.dp)
                    )
            ) {
                // The white fill covers the given fraction of the track width.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(segmentProgress)
                        .background(
                            Color.White,
                            RoundedCornerShape(1.5.dp)
                        )
                )
            }
        }
    }
}

@Composable
private fun StoryContent(
    storyItem: StoryItem,
    modifier: Modifier = Modifier
) {
    // Vertical scrolling lets long text, image and info still be reached on short screens.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Title
        Text(
            text = storyItem.text,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineSmall
        )

        // Separates the title from the image below it.
        Spacer(Modifier.height(40.dp))

        // Story image
        Image(
            painter = painterResource(storyItem.image),
            contentDescription = storyItem.text,
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .padding(horizontal = 16.dp),
            contentScale = ContentScale.Fit
        )
        // The card appears only for pages that have info; the null check lets info be passed where
        // text is expected below.
        if (storyItem.info != null) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor =
                        MaterialTheme.colorScheme.primaryContainer.copy(
                            alpha = 0.7f
                        )
                )
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Sized to the assist chip icon size; it uses the info text as its content
                    // description.
                    PlatformIcon(
                        icon = AppIcons.infoFilled,
                        contentDescription = storyItem.info,
                        modifier = Modifier
                            .size(AssistChipDefaults.IconSize)
                    )
                    Spacer(Modifier.size(8.dp))
                    Text(
                        text = storyItem.info,
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

@Preview
@Composable
fun PreviewStoreScreen() {
    MaterialTheme {
        // The preview uses an empty list, so it shows only the black background, the close button
        // and no progress segments, and onFinished is never called.
        StoryScreen(
            stories = listOf(),
            onClose = {}
        )
    }
}
