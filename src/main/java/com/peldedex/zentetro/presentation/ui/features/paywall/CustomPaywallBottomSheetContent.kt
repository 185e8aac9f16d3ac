/*
 * Draws a paywall sheet from a PaywallContract.State and turns user actions into callbacks,
 * logging an analytics event before it forwards plan selection, free trial toggles, purchase and
 * restore taps. The layout is one outer column holding two parts: a header with the mascot, the
 * title and the feature slides, and a control column with plan cards, the trial switch, the
 * purchase button and legal links. The height from BoxWithConstraints picks between a tall layout
 * and a compact one. A looping LaunchedEffect drives the only local state, a rotation Animatable
 * that the mascot image reads; everything else comes from state and is changed only by the caller.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.analytics.LocalAnalyticsHelper
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.presentation.ui.component.ZenteTroLoadingIndicator
import com.peldedex.zentetro.presentation.ui.component.ZenteTroSwitch
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.OnBoardingNavigationButtonRightArrow
import com.peldedex.zentetro.presentation.ui.features.paywall.component.FeatureSlideContent
import com.peldedex.zentetro.presentation.ui.features.paywall.component.PaywallPlanCard
import com.peldedex.zentetro.presentation.ui.features.record.component.AnimatedWaveForm
import com.peldedex.zentetro.presentation.ui.theme.LocalCustomColors
import com.peldedex.zentetro.presentation.ui.theme.large

import io.github.aakira.napier.Napier

import kotlinx.coroutines.delay

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.app_name
import zentetro.composeapp.generated.resources.onboarding_parrot_waving_hi_3D
import zentetro.composeapp.generated.resources.paywall_plans_unavailable
import zentetro.composeapp.generated.resources.paywall_retry

import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/**
 * Every callback defaults to a no-op, so previews can pass just state. When planCard is given, it
 * replaces PaywallPlanCard for each plan and gets the plan plus a click handler that already logs
 * analytics.
 */
@Composable
fun CustomPaywallBottomSheetContent(
    state: PaywallContract.State,
    onPlanSelected: (String) -> Unit = {},
    onFreeTrialToggled: (Boolean) -> Unit = {},
    onContinueClicked: () -> Unit = {},
    onTermsClicked: () -> Unit = {},
    onPrivacyPolicyClicked: () -> Unit = {},
    onRestoreClicked: () -> Unit = {},
    onRetryLoadPlans: () -> Unit = {},
    planCard: (@Composable (PaywallContract.PlanDisplayInfo, () -> Unit) -> Unit)? = null,
) {
    val customColors = LocalCustomColors.current
    // Holds the mascot tilt in degrees, starting at 0. It is remembered so the angle survives
    // recomposition while the animation loop below updates it.
    val rotation = remember { Animatable(0f) }

    val analyticsHelper = LocalAnalyticsHelper.current

    // Keyed on Unit, the loop starts once when the sheet enters composition and is cancelled when
    // it leaves. One cycle tilts to 5 degrees in 250 ms, swings to -5 in 500 ms, returns to 0 in
    // 250 ms, then waits 3000 ms, so the mascot wiggles once every 4 seconds. The loop also runs
    // on short screens, where no image reads the value.
    LaunchedEffect(Unit) {
        while (true) {
            rotation.animateTo(5f, animationSpec = tween(250))
            rotation.animateTo(-5f, animationSpec = tween(500))
            rotation.animateTo(0f, animationSpec = tween(250))
            delay(3000)
        }
    }

    // Logs a screen view under this fixed name, which analytics reports group by.
    TrackScreenViewEvent(screenName = "CustomPaywallBottomSheetContent")

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {

        val density = LocalDensity.current
        // This is the height constraint of the box, which is the space the sheet gives this
        // content and not always the full device screen.
        val screenHeight = with(density) { maxHeight }

        // For example, a 640dp box counts as small and drops the mascot, while an 800dp box keeps
        // it.
        val isSmallScreen = screenHeight < 700.dp

        // On small screens SpaceBetween pins the header to the top and the controls to the bottom,
        // and the weighted header takes the space in between. Tall screens spread both parts
        // evenly instead.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp)
                .padding(vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = if (isSmallScreen) Arrangement.SpaceBetween else Arrangement.SpaceEvenly
        ) {

            // The header gets the weight so the control column below always keeps its natural
            // height and the purchase button is never squeezed.
            Column(
                // Only apply the weight modifier if the screen is small
                modifier = if (isSmallScreen) Modifier.weight(1f) else Modifier,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Only tall screens show the waveform and mascot. Short screens use a 36dp spacer,
                // so the title still does not touch the top edge.
                if (!isSmallScreen) {
                    // The Box stacks the 150dp mascot on top of the 48dp waveform, both centred,
                    // so the waveform appears to pass behind the parrot.
                    Box(contentAlignment = Alignment.Center) {
                        AnimatedWaveForm(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = large)
                                .height(48.dp),
                            barWidth = 3.dp,
                            gapWidth = 2.dp,
                            isAnimating = true
                        )
                        // Reading rotation.value in the rotate modifier makes this image follow
                        // each animation frame.
                        Image(
                            painter = painterResource(Res.drawable.onboarding_parrot_waving_hi_3D),
                            contentDescription = stringResource(Res.string.app_name),
                            modifier = Modifier
                                .size(150.dp)
                                .rotate(rotation.value),
                            alignment = Alignment.Center
                        )
                    }
                    Spacer(modifier = Modifier.height(24.dp))
                } else {
                    Spacer(modifier = Modifier.height(36.dp))
                }

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = state.strings.paywallTitle,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.headlineLarge.copy(
                            fontWeight = FontWeight.Bold
                        )
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = customColors.blue
                    ) {

                    }
                }
                Spacer(modifier = Modifier.height(8.dp))

                FeatureSlideContent(
                    features = state.strings.dynamicFeatures,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(modifier = Modifier.height(8.dp))
            }

            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // Plans are drawn in the reverse of their order in state, so a list [A, B, C]
                // shows C at the top and A at the bottom.
                state.planDisplayInfos.reversed().forEach { planInfo ->
                    val onPlanClick = remember(analyticsHelper, planInfo, state, onPlanSelected) {
                        {
                            analyticsHelper.logPaywallPlanSelected(
                                planId = planInfo.id,
                                hasFreeTrial = state.hasFreeTrailOption
                            )
                            onPlanSelected(planInfo.id)
                        }
                    }

                    // A custom card still receives the logging handler, so selection analytics
                    // fire whichever card is drawn.
                    if (planCard != null) {
                        planCard(planInfo, onPlanClick)
                    } else {
                        PaywallPlanCard(
                            title = planInfo.title,
                            subtitle = planInfo.subtitle,
                            trailingTitle = planInfo.trailingTitle,
                            selected = planInfo.isSelected,
                            discountBadge = planInfo.discountBadge,
                            onClick = onPlanClick,
                            fullYearlyPriceBeforeDiscount = planInfo.fullYearlyPriceBeforeDiscount
                        )
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                }

                // The placeholder appears only when there are no plans and they are either loading
                // or unavailable. If plans exist, both flags are ignored. If the list is empty and
                // neither flag is set, nothing is drawn here.
                if (state.planDisplayInfos.isEmpty() && (state.isLoadingPlans || state.plansUnavailable)) {
                    PaywallPlansPlaceholder(
                        isLoading = state.isLoadingPlans,
                        onRetry = onRetryLoadPlans
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }

                if (state.showFreeTrialToggle) {
                    // The toggled value comes in as the lambda argument, so the handler does not
                    // need state as a key.
                    val onFreeTrialChanged = remember(analyticsHelper, onFreeTrialToggled) {
                        { enabled: Boolean ->
                            analyticsHelper.logPaywallFreeTrialToggled(enabled = enabled)
                            onFreeTrialToggled(enabled)
                        }
                    }
                    // The row is clipped before the border is drawn, and the padding comes after
                    // the border, so the text and switch sit inside the rounded outline.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .border(
                                width = 1.dp,
                                color = MaterialTheme.colorScheme.surfaceVariant,
                                shape = RoundedCornerShape(16.dp)
                            )
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = state.strings.freeTrialSwitchText,
                            modifier = Modifier.weight(1f),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // The switch shows state.isFreeTrialEnabled and does not flip by itself.
                        // It only changes once the caller updates state in response to
                        // onFreeTrialToggled.
                        ZenteTroSwitch(
                            checked = state.isFreeTrialEnabled,
                            onCheckedChange = onFreeTrialChanged
                        )
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                }

                Row(
                    modifier = Modifier.padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.VerifiedUser,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = customColors.green
                    )

                    Spacer(modifier = Modifier.width(6.dp))

                    Text(
                        text = state.strings.autoRenewableCancelAnytime,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }

                // The disclaimer line is shown only when state provides one; a null value leaves
                // no gap here.
                state.currencyDisclaimer?.let { disclaimer ->
                    Text(
                        text = disclaimer,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }

                Spacer(modifier = Modifier.height(12.dp))

                OnBoardingNavigationButtonRightArrow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                    loading = state.isLoading,
                    text = state.strings.purchaseButtonText,
                    onClick = remember(state, analyticsHelper, onContinueClicked) {
                        {
                            // The lookup returns null when nothing is selected or the id matches
                            // no product. The event then logs planId "", price 0.0 and currency
                            // "USD", and onContinueClicked is still called afterwards.
                            val selectedProduct =
                                state.products.find { it.id == state.selectedProductId }
                            Napier.d("SelectedProduct: $selectedProduct")
                            analyticsHelper.logPaywallPurchaseInitiated(
                                planId = state.selectedProductId ?: "",
                                hasFreeTrial = state.isFreeTrialEnabled,
                                price = selectedProduct?.mainPrice ?: 0.0,
                                currency = selectedProduct?.currencyCode ?: "USD"
                            )
                            onContinueClicked()
                        }
                    }
                )

                Spacer(modifier = Modifier.height(16.dp))

                // Terms and privacy each call their callback directly and log nothing, unlike
                // restore, which logs before it forwards the tap.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    val textColor = MaterialTheme.colorScheme.onSurfaceVariant
                    Text(
                        text = state.strings.terms,
                        modifier = Modifier.clickable(onClick = onTermsClicked),
                        color = textColor,
                        style = MaterialTheme.typography.labelMedium
                    )
                    Text(
                        text = " • ",
                        color = textColor,
                        style = MaterialTheme.typography.labelMedium
                    )
                    Text(
                        text = state.strings.privacyPolicy,
                        modifier = Modifier.clickable(onClick = onPrivacyPolicyClicked),
                        color = textColor,
                        style = MaterialTheme.typography.labelMedium
                    )
                    Text(
                        text = " • ",
                        color = textColor,
                        style = MaterialTheme.typography.labelMedium
                    )
                    // Taps are disabled while a restore is running, so repeated taps neither log
                    // again nor call onRestoreClicked again. The spinner takes the place of the
                    // label inside the same tappable box.
                    Box(
                        modifier = Modifier.clickable(enabled = !state.isRestoringPurchases) {
                            analyticsHelper.logPaywallRestoreInitiated()

                            onRestoreClicked()
                        },
                        contentAlignment = Alignment.Center
                    ) {
                        if (state.isRestoringPurchases) {
                            ZenteTroLoadingIndicator(modifier = Modifier.size(16.dp))
                        } else {
                            Text(
                                text = state.strings.restore,
                                color = textColor,
                                style = MaterialTheme.typography.labelMedium
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Fills the plan area while plans are missing. The 96dp minimum height keeps the controls below
 * from jumping when the view switches between the spinner and the retry message.
 */
@Composable
private fun PaywallPlansPlaceholder(
    isLoading: Boolean,
    onRetry: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 96.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Loading takes priority: the caller passes isLoadingPlans here, so the unavailable
        // message shows only once loading has stopped.
        if (isLoading) {
            AppCircularProgressIndicator(
                modifier = Modifier.size(32.dp),
                strokeWidth = 3.dp
            )
        } else {
            Text(
                text = stringResource(Res.string.paywall_plans_unavailable),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
            // Retry only calls the callback. The spinner returns only when the caller sets
            // isLoadingPlans in state.
            TextButton(onClick = onRetry) {
                Text(text = stringResource(Res.string.paywall_retry))
            }
        }
    }
}
