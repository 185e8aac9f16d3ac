/*
 * Builds the welcome onboarding screen as a timed reveal. One LaunchedEffect in WelcomeStep turns
 * on five visibility flags one after another, and each flag is passed to a section that animates
 * itself once the flag is true. The sections appear in this order: input bubbles, a pulsing arrow
 * with the parrot beside it, output bubbles, then the welcome text. Each section fades in with
 * animateFloatAsState, while each ContentBubble runs its own delayed spring scale, so the bubbles
 * pop in one by one under their section's fade. The arrow and the parrot begin their endless pulse
 * or breathing loops only once their entry scale is nearly complete.
 */
package com.peldedex.zentetro.presentation.ui.features.onboarding.component.onboardingsteps

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldedex.zentetro.presentation.ui.component.MarkdownAnnotatedText
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.app_name
import zentetro.composeapp.generated.resources.onboarding_parrot_waving_hi_3D
import zentetro.composeapp.generated.resources.onboarding_welcome_subtitle
import zentetro.composeapp.generated.resources.onboarding_welcome_title
import zentetro.composeapp.generated.resources.transform_input_audio_files
import zentetro.composeapp.generated.resources.transform_input_calls
import zentetro.composeapp.generated.resources.transform_input_lectures
import zentetro.composeapp.generated.resources.transform_input_meetings
import zentetro.composeapp.generated.resources.transform_input_voice_notes
import zentetro.composeapp.generated.resources.transform_output_chat
import zentetro.composeapp.generated.resources.transform_output_email
import zentetro.composeapp.generated.resources.transform_output_report
import zentetro.composeapp.generated.resources.transform_output_summaries
import zentetro.composeapp.generated.resources.transform_output_transcripts
import zentetro.composeapp.generated.resources.transform_output_translate

import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview

/**
 * Shifts the parrot sideways so it sits beside the arrow instead of covering it, since both are
 * centered in the same Box.
 */
private val ParrotOffsetFromArrow = 96.dp

@Composable
fun WelcomeStep() {
    // Every flag starts false, so the first frame shows each section at zero alpha and every
    // bubble at zero scale. The flags are only remembered, so leaving and re-entering composition
    // resets them and replays the whole sequence.
    var showInputs by remember { mutableStateOf(false) }
    var showArrow by remember { mutableStateOf(false) }
    var showOutputs by remember { mutableStateOf(false) }
    var showParrot by remember { mutableStateOf(false) }
    var showText by remember { mutableStateOf(false) }

    // Keyed on Unit, so the sequence runs once per entry into composition. The delays add up:
    // inputs at 300 ms, arrow at 1500, outputs at 2300, parrot at 3300 and text at 3900 ms.
    // Changing one delay shifts every later step.
    LaunchedEffect(Unit) {
        delay(300)
        showInputs = true

        // The input bubbles have their own delays of up to 800 ms after showInputs, so the last of
        // them starts its spring 400 ms before the arrow appears.
        delay(1200) //stagger delay
        showArrow = true

        delay(800) 
        showOutputs = true

        // The last output bubble waits 1000 ms after showOutputs, so the parrot and that bubble
        // start at about the same moment.
        delay(1000)
        showParrot = true

        delay(600) 
        showText = true
    }

    // BoxWithConstraints supplies maxHeight, which makes the scrolling column at least as tall as
    // the viewport. That lets CenterVertically center short content, while taller content still
    // scrolls.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // heightIn comes after verticalScroll so the minimum height applies to the scrolled
        // content. Without it, the column would wrap its children and the vertical centering would
        // have no spare space to work in.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .heightIn(min = maxHeight)
                .padding(horizontal = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
        ) {

            Spacer(Modifier.height(8.dp))

            InputBubblesSection(visible = showInputs)

            // The arrow and the parrot are both centered in this Box. The parrot's offset moves
            // only where it is drawn and placed, not its measured size, so the arrow stays
            // centered.
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {

                AnimatedArrow(visible = showArrow)

                AnimatedParrot(
                    visible = showParrot,
                    modifier = Modifier.offset(x = ParrotOffsetFromArrow)
                )
            }

            OutputBubblesSection(visible = showOutputs)

            Spacer(Modifier.height(4.dp))

            AnimatedWelcomeText(visible = showText)

            Spacer(Modifier.height(16.dp))
        }
    }
}

@Composable
private fun AnimatedParrot(
    visible: Boolean,
    modifier: Modifier = Modifier
) {
    // The parrot starts 100 dp to the right and at half size. Nothing here resets these
    // Animatables when visible turns false, so they keep whatever values they last reached.
    val offsetX = remember { Animatable(100f) }
    val scale = remember { Animatable(0.5f) }

    val fadeAlpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(durationMillis = 600, easing = FastOutSlowInEasing)
    )

    // The two blocks are launched as separate child coroutines so their animations on offsetX and
    // scale run at the same time. A change of visible cancels both through the effect's restart.
    LaunchedEffect(visible) {
        if (visible) {
            launch(block = WelcomeStepAnimatedParrotClosure1x1x1(offsetX))
            launch(block = WelcomeStepAnimatedParrotClosure1x1x2(scale))
        }
    }

    // This transition loops from the first frame, even while the parrot is hidden. Its value is
    // only used once the gate below lets it through.
    val infiniteTransition = rememberInfiniteTransition()

    val breathingScale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.05f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        )
    )

    // Breathing is gated until the entry scale passes 0.9 so it does not fight the entry
    // animation. For example, at scale 0.7 the result is 0.7; at 1.0 with breathing at 1.03 it is
    // 1.03.
    val finalScale = scale.value * if (scale.value > 0.9f) breathingScale else 1f

    // The caller's offset is applied before this offset, so the two shifts add up. Scale works at
    // the drawing stage, so the 120 dp layout slot never changes size.
    Image(
        painter = painterResource(Res.drawable.onboarding_parrot_waving_hi_3D),
        contentDescription = stringResource(Res.string.app_name),
        modifier = modifier
            .size(120.dp)
            .alpha(fadeAlpha)
            .offset(x = offsetX.value.dp)
            .scale(finalScale)
    )
}

/**
 * The text only fades, so it is laid out at full size even at alpha 0, and the page does not jump
 * when it appears. Putting widthIn before fillMaxWidth caps the width at 560 dp on wide screens.
 */
@Composable
private fun AnimatedWelcomeText(visible: Boolean) {
    val alpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(durationMillis = 1000, easing = FastOutSlowInEasing)
    )

    Column(
        modifier = Modifier
            .widthIn(max = 560.dp)
            .fillMaxWidth()
            .alpha(alpha),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = stringResource(Res.string.onboarding_welcome_title),
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 4.dp),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineMedium.copy(
                fontWeight = FontWeight.Bold
            )
        )
        MarkdownAnnotatedText(
            text = stringResource(Res.string.onboarding_welcome_subtitle),
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyLarge.copy(
                fontWeight = FontWeight.Normal
            ),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * The section fades over 800 ms while each bubble scales on its own delay. Passing -1 when the
 * section is hidden tells ContentBubble to snap to zero. The delays step by 200 ms (0, 200, 400,
 * then 600, 800), so the bubbles pop in reading order.
 */
@Composable
private fun InputBubblesSection(visible: Boolean) {
    val alpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(durationMillis = 800, easing = FastOutSlowInEasing)
    )

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(alpha)
            .padding(bottom = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // wrapContentWidth keeps each row only as wide as its bubbles, so the parent column can
        // center it. Labels are single-line, so longer text widens the row instead of wrapping.
        Row(
            modifier = Modifier.wrapContentWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ContentBubble(
                emoji = "🎙️",
                label = stringResource(Res.string.transform_input_voice_notes),
                delayMillis = if (visible) 0 else -1
            )
            ContentBubble(
                emoji = "🎧",
                label = stringResource(Res.string.transform_input_audio_files),
                delayMillis = if (visible) 200 else -1
            )
            ContentBubble(
                emoji = "📞",
                label = stringResource(Res.string.transform_input_calls),
                delayMillis = if (visible) 400 else -1
            )
        }
        Row(
            modifier = Modifier.wrapContentWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ContentBubble(
                emoji = "💼",
                label = stringResource(Res.string.transform_input_meetings),
                delayMillis = if (visible) 600 else -1
            )
            ContentBubble(
                emoji = "🎓",
                label = stringResource(Res.string.transform_input_lectures),
                delayMillis = if (visible) 800 else -1
            )
        }
    }
}

/**
 * This mirrors the input section with six bubbles in two rows of three and delays up to 1000 ms.
 * isOutput selects the other label color.
 */
@Composable
private fun OutputBubblesSection(visible: Boolean) {
    val alpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(durationMillis = 800, easing = FastOutSlowInEasing)
    )

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(alpha)
            .padding(bottom = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier.wrapContentWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ContentBubble(
                emoji = "📝",
                label = stringResource(Res.string.transform_output_summaries),
                delayMillis = if (visible) 0 else -1,
                isOutput = true
            )
            ContentBubble(
                emoji = "📃",
                label = stringResource(Res.string.transform_output_transcripts),
                delayMillis = if (visible) 200 else -1,
                isOutput = true
            )
            ContentBubble(
                emoji = "📊",
                label = stringResource(Res.string.transform_output_report),
                delayMillis = if (visible) 400 else -1,
                isOutput = true
            )
        }
        Row(
            modifier = Modifier.wrapContentWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ContentBubble(
                emoji = "📧",
                label = stringResource(Res.string.transform_output_email),
                delayMillis = if (visible) 600 else -1,
                isOutput = true
            )
            ContentBubble(
                emoji = "💬",
                label = stringResource(Res.string.transform_output_chat),
                delayMillis = if (visible) 800 else -1,
                isOutput = true
            )
            ContentBubble(
                emoji = "🌍",
                label = stringResource(Res.string.transform_output_translate),
                delayMillis = if (visible) 1000 else -1,
                isOutput = true
            )
        }
    }
}

/**
 * delayMillis works as both a switch and a schedule. Any negative value hides the bubble; zero or
 * more makes it pop in after that many milliseconds.
 */
@Composable
private fun ContentBubble(
    emoji: String,
    label: String,
    delayMillis: Int,
    isOutput: Boolean = false
) {
    val scale = remember { Animatable(0f) }

    // The effect is keyed on delayMillis, so switching between -1 and a real delay restarts it and
    // cancels any pending wait or spring. For example, 400 waits 400 ms and then springs from 0
    // toward 1. The medium-bouncy damping overshoots slightly past 1 before settling. A later -1
    // snaps the scale to 0 at once.
    LaunchedEffect(delayMillis) {
        if (delayMillis >= 0) {
            delay(delayMillis.toLong())
            scale.animateTo(
                targetValue = 1f,
                animationSpec = spring(
                    dampingRatio = Spring.DampingRatioMediumBouncy,
                    stiffness = Spring.StiffnessMedium
                )
            )
        } else {
            scale.snapTo(0f)
        }
    }

    // Scale changes only how the card is drawn, so the row reserves full space for each bubble
    // from the start and neighbors do not move as it grows.
    Card(
        modifier = Modifier.scale(scale.value),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFFD1E4FF)
        )
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = emoji,
                modifier = Modifier.padding(bottom = 4.dp),
                fontSize = 16.sp
            )
            // Output and input labels differ only in this fixed color choice.
            Text(
                text = label,
                color = if (isOutput) Color(0xFF2196F3) else Color(0xFF5C6BC0),
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                ),
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }
}

@Composable
private fun AnimatedArrow(visible: Boolean) {
    val initialScale = remember { Animatable(0f) }

    // As in ContentBubble, hiding snaps the scale to 0 at once, while fadeAlpha still eases out
    // over 600 ms. Appearing uses StiffnessLow, which makes the arrow's entry slower than the
    // bubbles' medium-stiffness springs.
    LaunchedEffect(visible) {
        if (visible) {
            initialScale.animateTo(
                targetValue = 1f,
                animationSpec = spring(
                    dampingRatio = Spring.DampingRatioMediumBouncy,
                    stiffness = Spring.StiffnessLow
                )
            )
        } else {
            initialScale.snapTo(0f)
        }
    }

    // This fade runs alongside the spring scale, so the arrow is fully opaque well before the
    // bouncy scale settles.
    val fadeAlpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(600, easing = FastOutSlowInEasing)
    )

    val infiniteTransition = rememberInfiniteTransition()

    val pulseScale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.15f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        )
    )

    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.6f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        )
    )

    // The pulse is gated at 0.8 rather than the parrot's 0.9. Below the gate, scale 0.5 gives 0.5.
    // Above it, a pulse of 1.15 on a settled scale of 1 gives 1.15. Because the spring overshoots,
    // the gate can open while the scale is still above 1, and the pulse then multiplies that
    // overshoot.
    val finalScale = initialScale.value * if (initialScale.value > 0.8f) pulseScale else 1f
    // Example: with fadeAlpha 1 and pulseAlpha at its low point, alpha is 0.6; before the gate
    // opens, it is fadeAlpha alone.
    val finalAlpha = fadeAlpha * if (initialScale.value > 0.8f) pulseAlpha else 1f

    Box(
        modifier = Modifier
            .height(120.dp)
            .scale(finalScale)
            .alpha(finalAlpha),
        contentAlignment = Alignment.Center
    ) {
        // Negative spacing overlaps the three 48 dp arrows by 8 dp each, so they read as one
        // stacked chevron. Each arrow's tint alpha drops by 0.2: 1.0, 0.8, then 0.6.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy((-8).dp)
        ) {
            repeat(3) { index ->
                PlatformIcon(
                    icon = AppIcons.KeyboardArrowDownFilled,
                    contentDescription = null,
                    modifier = Modifier.size(48.dp),
                    tint = Color(0xFF2196F3).copy(alpha = 1f - (index * 0.2f))
                )
            }
        }
    }
}

/**
 * Wraps the step in a default MaterialTheme so the MaterialTheme.typography lookups have a theme
 * to read from.
 */
@Preview
@Composable
fun PreviewWelcomeStep() {
    MaterialTheme { WelcomeStep() }
}
