/*
 * Renders the bank bottom sheet in Compose: a loading spinner while state loads, no content when
 * the user already has the unlimited subscription, and otherwise a scrolling list of offers. The
 * entry point picks the header artwork, title and subtitle, and it decides whether the rewarded-ad
 * card appears. The subscription card appears for every entry point. Taps are not acted on here
 * but turned into BankContract events (ShowRewardedAd, ShowPaywall) passed to onEvent, so what the
 * sheet shows depends only on the state the caller supplies on each recomposition.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateValue
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.presentation.ui.component.AnimatedCounter
import com.peldedex.zentetro.presentation.ui.component.ZenteTroLoadingIndicator
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.bank_card_ad_subtitle
import zentetro.composeapp.generated.resources.bank_card_ad_title
import zentetro.composeapp.generated.resources.bank_card_ad_tokens
import zentetro.composeapp.generated.resources.bank_card_sub_premium
import zentetro.composeapp.generated.resources.bank_card_sub_subtitle
import zentetro.composeapp.generated.resources.bank_card_sub_title
import zentetro.composeapp.generated.resources.bank_premium_chat_subtitle
import zentetro.composeapp.generated.resources.bank_premium_chat_title
import zentetro.composeapp.generated.resources.bank_premium_feature_subtitle
import zentetro.composeapp.generated.resources.bank_premium_feature_title
import zentetro.composeapp.generated.resources.bank_subtitle
import zentetro.composeapp.generated.resources.bank_title
import zentetro.composeapp.generated.resources.ic_verified
import zentetro.composeapp.generated.resources.pattern
import zentetro.composeapp.generated.resources.pattern3
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/**
 * Picks one of three outcomes in a fixed order: loading first, then an active unlimited
 * subscription, then the options list. The modifier reaches only the options list, so the loading
 * box ignores caller sizing.
 */
@Composable
fun BankScreenContent(
    state: BankContract.State,
    entryPoint: BankContract.EntryPoint,
    onEvent: (BankContract.Event) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Checked before the subscription flag, so a state with isLoading and isSubToUnlimited both
    // true still shows the spinner.
    if (state.isLoading) {
        LoadingScreen()
        return
    }
    // Returning without emitting anything leaves the sheet body empty for subscribed users.
    if (state.isSubToUnlimited) {
        return
    }
    PremiumOptionsScreen(
        state = state,
        entryPoint = entryPoint,
        onEvent = onEvent,
        modifier = modifier,
    )
}

/**
 * A fixed 400dp height keeps the sheet from collapsing to the 48dp indicator while loading.
 */
@Composable
private fun LoadingScreen() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(400.dp),
        contentAlignment = Alignment.Center,
    ) {
        ZenteTroLoadingIndicator(
            modifier = Modifier.size(48.dp),
        )
    }
}

@Composable
private fun PremiumOptionsScreen(
    state: BankContract.State,
    entryPoint: BankContract.EntryPoint,
    onEvent: (BankContract.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The remembered scroll state keeps the position across recompositions, and verticalScroll
    // lets the column grow taller than the sheet.
    val scrollState = rememberScrollState()
    Column(
        modifier = modifier
            .verticalScroll(scrollState)
            .background(MaterialTheme.colorScheme.background),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Emitted first, so the handle sits at the top of the column and scrolls away with the
        // content.
        BottomSheetHandle()
        // Each of the three when blocks covers every entry point with no else branch, so a new
        // EntryPoint value fails to compile until all three are updated. NEW_CHAT and
        // PREMIUM_ACCESS share pattern3 and differ only in text.
        val patternRes = when(entryPoint) {
            BankContract.EntryPoint.COINS -> Res.drawable.pattern
            BankContract.EntryPoint.NEW_CHAT -> Res.drawable.pattern3
            BankContract.EntryPoint.PREMIUM_ACCESS -> Res.drawable.pattern3
        }
        // Decorative, so contentDescription is null. Crop fills the 140dp band without distortion,
        // and clip comes after padding so the rounded corners apply to the inset area.
        Image(
            painter = painterResource(patternRes),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp)
                .padding(horizontal = 16.dp)
                .clip(MaterialTheme.shapes.medium),
            contentScale = ContentScale.Crop
        )

        val titleRes = when(entryPoint) {
            BankContract.EntryPoint.COINS -> Res.string.bank_title
            BankContract.EntryPoint.NEW_CHAT -> Res.string.bank_premium_chat_title
            BankContract.EntryPoint.PREMIUM_ACCESS -> Res.string.bank_premium_feature_title
        }

        Text(
            text = stringResource(titleRes),
            modifier = Modifier.padding(top = 32.dp),
            style = MaterialTheme.typography.headlineLarge,
            textAlign = TextAlign.Center
        )

        // For example, entryPoint COINS resolves to bank_title above and bank_subtitle here.
        val subtitleRes = when(entryPoint) {
            BankContract.EntryPoint.COINS -> Res.string.bank_subtitle
            BankContract.EntryPoint.NEW_CHAT -> Res.string.bank_premium_chat_subtitle
            BankContract.EntryPoint.PREMIUM_ACCESS -> Res.string.bank_premium_feature_subtitle
        }

        Text(
            text = stringResource(subtitleRes),
            modifier = Modifier
                .padding(horizontal = 32.dp)
                .padding(top = 16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center
        )

        Spacer(
            modifier = Modifier.height(32.dp)
        )

        // Only the COINS entry point offers ad tokens. Its trailing spacer sits inside the branch,
        // so other entry points get no extra gap before the subscription card.
        if (entryPoint == BankContract.EntryPoint.COINS) {
            AdsCard(
                tokens = state.coins,
                isRewardedAdLoaded = state.isRewardedAdLoaded,
                onShowRewardedAd = remember(onEvent) { { onEvent(BankContract.Event.ShowRewardedAd) } }
            )
            Spacer(modifier = Modifier.height(16.dp))
        }

        SubscriptionCard(
            isSubscribed = state.isSubToUnlimited,
            onPurchaseUnlimited = remember(onEvent) { { onEvent(BankContract.Event.ShowPaywall) } }
        )

        Spacer(modifier = Modifier.height(16.dp))
    }
    // Called after the Column on every composition of this screen. It is never reached in the
    // loading or subscribed cases, because BankScreenContent returns before calling this function.
    TrackScreenViewEvent("PremiumOptionsScreen")
}

/**
 * A 64 by 4 dp pill drawn as an empty Surface, tinted surfaceVariant and clipped to a circle
 * shape.
 */
@Composable
private fun BottomSheetHandle() {
    Surface(
        modifier = Modifier
            .padding(vertical = 6.dp)
            .size(width = 64.dp, height = 4.dp)
            .clip(CircleShape),
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {}
}

/**
 * Shows the current token balance and an offer to earn more by watching a rewarded ad; the whole
 * card is the tap target.
 */
@Composable
private fun AdsCard(
    tokens: Int,
    isRewardedAdLoaded: Boolean,
    onShowRewardedAd: () -> Unit
) {
    // Disabled until an ad is loaded, so taps before then never send ShowRewardedAd.
    OutlinedCard(
        onClick = onShowRewardedAd,
        enabled = isRewardedAdLoaded,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.surfaceVariant),
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .widthIn(max = 400.dp)
    ) {
        Box(
            contentAlignment = Alignment.TopStart,
        ) {
            // Crossfade fades between the balance and a spinner whenever isRewardedAdLoaded flips.
            // It is aligned TopEnd in the same Box as the text column, so it overlays the card's
            // top-right corner.
            Crossfade(
                targetState = isRewardedAdLoaded,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(16.dp)
            )  { isLoaded ->
                if (isLoaded) {
                    // Both branches use the same 100dp width, so the slot keeps its size while the
                    // two contents cross-fade.
                    Box(
                        modifier = Modifier
                            .width(100.dp),
                        contentAlignment = Alignment.TopEnd
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            PlatformIcon(
                                icon = AppIcons.generatingTokens,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.primary
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            // The balance is shown only while an ad is ready. Otherwise the
                            // spinner takes its place, even though tokens is still known.
                            AnimatedCounter(
                                count = tokens,
                                style = LocalTextStyle.current.copy(color = MaterialTheme.colorScheme.primary),
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                } else {
                    Box(
                        modifier = Modifier
                            .width(100.dp),
                        contentAlignment = Alignment.TopEnd
                    ) {
                        ZenteTroLoadingIndicator(
                            modifier = Modifier.size(24.dp),
                        )
                    }
                }
            }
            // fillMaxWidth makes the text column span the card, so the card's height is set by
            // this column rather than by the overlay.
            Column(
                modifier = Modifier.padding(16.dp).fillMaxWidth(),
                horizontalAlignment = Alignment.Start
            ) {
                // Kotlin's uppercase() is locale-invariant, so the label is capitalised the same
                // way on every device locale.
                Text(
                    text = stringResource(Res.string.bank_card_ad_tokens).uppercase(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    letterSpacing = 1.8.sp,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    text = stringResource(Res.string.bank_card_ad_title).uppercase(),
                    modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
                    style = MaterialTheme.typography.headlineMedium,
                )
                Text(
                    text = stringResource(Res.string.bank_card_ad_subtitle),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * An outlined card with a pulsing border and a rocking badge that sends the user to the paywall.
 */
@Composable
private fun SubscriptionCard(
    isSubscribed: Boolean,
    onPurchaseUnlimited: () -> Unit
) {
    // A single infinite transition drives all three animations. Color and width share a 1600ms
    // reversing tween, so they move in step: about 800ms in, the border is roughly 2dp thick and
    // halfway from surfaceVariant to primary.
    val infiniteTransition = rememberInfiniteTransition()
    val animatedColor by infiniteTransition.animateColor(
        initialValue = MaterialTheme.colorScheme.surfaceVariant,
        targetValue = MaterialTheme.colorScheme.primary,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1600),
            repeatMode = RepeatMode.Reverse
        )
    )
    // Dp has no built-in animateDp on an infinite transition, so animateValue with
    // Dp.VectorConverter interpolates the border width between 1dp and 3dp.
    val animatedValue by infiniteTransition.animateValue(
        initialValue = 1.dp,
        targetValue = 3.dp,
        typeConverter = Dp.VectorConverter,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1600),
            repeatMode = RepeatMode.Reverse
        ),
    )
    // Uses a 1000ms period instead of 1600ms, so the badge swing from -7 to 7 degrees drifts in
    // and out of phase with the border pulse.
    val rotation by infiniteTransition.animateFloat(
        initialValue = -7f,
        targetValue = 7f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Reverse
        )
    )
    // The border is rebuilt from the animated width and color on every frame, and the card stops
    // accepting taps once isSubscribed is true.
    OutlinedCard(
        onClick = onPurchaseUnlimited,
        enabled = !isSubscribed,
        border = BorderStroke(animatedValue, animatedColor),
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .widthIn(max = 400.dp)
    ) {
        // The inner Surface keeps a static 1dp border inside the animated outer one, so the
        // content edge stays fixed while the outer edge pulses.
        Surface(
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.surfaceVariant),
            shape = MaterialTheme.shapes.medium
        ) {
            Box(
                Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // rotate is the last modifier, so the badge turns within its own 32dp box after
                // padding and alignment have placed it at the top-right.
                Image(
                    painter = painterResource(resource = Res.drawable.ic_verified),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(16.dp)
                        .size(32.dp)
                        .align(Alignment.TopEnd)
                        .rotate(rotation)
                )
                Column(
                    modifier = Modifier.padding(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(Res.string.bank_card_sub_premium),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        letterSpacing = 1.8.sp,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Only the title is uppercased here; the premium label and the subtitle render
                    // as they appear in the resources.
                    Text(
                        text = stringResource(Res.string.bank_card_sub_title).uppercase(),
                        modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
                        style = MaterialTheme.typography.headlineMedium,
                    )
                    Surface(
                        modifier = Modifier
                            .clip(MaterialTheme.shapes.extraSmall)
                            .padding(bottom = 8.dp),
                        color = MaterialTheme.colorScheme.primaryContainer,
                    ) {}
                    Text(
                        text = stringResource(Res.string.bank_card_sub_subtitle),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}
