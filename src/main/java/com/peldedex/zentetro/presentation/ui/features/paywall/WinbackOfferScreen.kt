/*
 * Renders a full-screen win-back subscription offer: a heading, an animated sale badge, a card
 * listing the yearly, weekly and monthly prices from WinbackOfferDetails, and a bottom claim
 * button that logs an analytics event and then calls onPurchase. The smartWinback flag switches
 * three things together: the tracked screen name, the title and subtitle strings (the "_ofy"
 * variants), and whether a close button that calls onDismiss is shown. WinbackOfferScreen
 * delegates the price display to OfferCard, which draws a bordered card with a savings badge
 * straddling its top edge.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.analytics.LocalAnalyticsHelper
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.OnBoardingNavigationButtonRightArrow
import com.peldedex.zentetro.presentation.ui.features.paywall.component.AnimatedSaleBadge
import com.peldedex.zentetro.presentation.ui.features.paywall.model.WinbackOfferDetails
import com.peldedex.zentetro.presentation.ui.theme.LocalCustomColors
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.winback_offer_claim_now
import zentetro.composeapp.generated.resources.winback_offer_get_unlimited
import zentetro.composeapp.generated.resources.winback_offer_lowest_price
import zentetro.composeapp.generated.resources.winback_offer_no_commitment
import zentetro.composeapp.generated.resources.winback_offer_price_month
import zentetro.composeapp.generated.resources.winback_offer_price_week
import zentetro.composeapp.generated.resources.winback_offer_price_year
import zentetro.composeapp.generated.resources.winback_offer_save_percent
import zentetro.composeapp.generated.resources.winback_offer_subtitle
import zentetro.composeapp.generated.resources.winback_offer_subtitle_ofy
import zentetro.composeapp.generated.resources.winback_offer_title
import zentetro.composeapp.generated.resources.winback_offer_title_ofy
import org.jetbrains.compose.resources.stringResource

/**
 * onDismiss defaults to a no-op and can only be triggered through the close button, which exists
 * only when smartWinback is true. loading is forwarded unchanged as the claim button's enabled
 * parameter.
 */
@Composable
fun WinbackOfferScreen(
    onPurchase: () -> Unit,
    onDismiss: () -> Unit = {},
    winbackOfferDetail: WinbackOfferDetails,
    smartWinback: Boolean = false,
    loading: Boolean
) {
    val customColors = LocalCustomColors.current
    // Read here in the composable body because CompositionLocal values can only be read during
    // composition, not inside the non-composable onClick lambda below.
    val analyticsHelper = LocalAnalyticsHelper.current

    // The screen view is reported under one of two names, so smart and regular win-back
    // impressions are tracked separately.
    if (smartWinback) {
        TrackScreenViewEvent(screenName = "SmartWinbackOfferScreen")
    } else TrackScreenViewEvent(screenName = "WinbackOfferScreen")

    // All three children are stacked in this Box. The bottom column is pinned to BottomCenter. The
    // top column fills the height but keeps 150dp of bottom padding so its content stays above the
    // button area. Box draws later children over earlier ones, which is why the close button,
    // declared first, needs a zIndex.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Close button for smartWinback
        if (smartWinback) {
            // zIndex(1f) lifts the close button above the top section, which is declared later and
            // spans the top-left corner where the button sits.
            Box(
                modifier = Modifier
                    .zIndex(1f)
                    .padding(16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                IconButton(onClick = { onDismiss() }) {
                    // contentDescription is null, so accessibility services get no label for this
                    // button's icon.
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier.size(22.dp)
                    )
                }
            }
        }

        // Bottom section: button + no commitment
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(horizontal = 28.dp, vertical = 34.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // The click handler logs the purchase-initiated event first and only then hands
            // control to onPurchase.
            OnBoardingNavigationButtonRightArrow(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                text = stringResource(Res.string.winback_offer_claim_now),
                enabled = loading,
                onClick = {
                    analyticsHelper.logWinbackOfferPurchaseInitiated()
                    onPurchase()
                }
            )
            Spacer(modifier = Modifier.height(14.dp))
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(vertical = 4.dp)
            ) {
                // Decorative icon with a null contentDescription; screen readers announce only the
                // text next to it.
                Icon(
                    imageVector = Icons.Default.VerifiedUser,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = customColors.green
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = stringResource(Res.string.winback_offer_no_commitment),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }

        // Top section
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .padding(horizontal = 28.dp)
                .padding(top = 34.dp, bottom = 150.dp)
                .fillMaxHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceEvenly
        ) {
            // Title and subtitle share one inner Column so the outer SpaceEvenly arrangement
            // treats them as a single item, with only the fixed 8dp title padding between them.
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // smartWinback selects the "_ofy" title here; the same flag selects the matching
                // subtitle below, so the two always change together.
                Text(
                    text = stringResource(
                        if (smartWinback) Res.string.winback_offer_title_ofy
                        else Res.string.winback_offer_title
                    ),
                    style = MaterialTheme.typography.headlineLarge.copy(
                        fontWeight = FontWeight.Bold
                    ),
                    modifier = Modifier.padding(bottom = 8.dp)
                )
                Text(
                    stringResource(
                        if (smartWinback) Res.string.winback_offer_subtitle_ofy
                        else Res.string.winback_offer_subtitle
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier
                        .padding(horizontal = 8.dp)
                        .align(Alignment.CenterHorizontally),
                    color = MaterialTheme.colorScheme.onSurface
                )
            }

            // Animated sale badge
            Spacer(modifier = Modifier.height(18.dp))
            AnimatedSaleBadge()
            // These spacers are themselves children of the SpaceEvenly column, so their fixed
            // heights add to the evenly shared free space. The 28dp gap also leaves room for the
            // savings badge, which OfferCard shifts 17dp above its own bounds without taking
            // layout space.
            Spacer(modifier = Modifier.height(28.dp))

            // Offer Card + Lowest price label
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // The whole details object is passed on; OfferCard reads the saving percentage and
                // the three prices from it.
                OfferCard(winbackOfferDetail)
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = stringResource(Res.string.winback_offer_lowest_price),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                    fontWeight = FontWeight.Normal
                )
            }
        }
    }
}

/**
 * Overlays a savings badge on the top edge of a transparent, blue-bordered card of prices. Both
 * sit in one Box aligned TopCenter. The badge is offset upward by half its height and drawn above
 * the card with zIndex. The card's top padding reuses the same half height, so the text clears the
 * part of the badge that overlaps it.
 */
@Composable
fun OfferCard(winbackOfferDetail: WinbackOfferDetails) {
    // Drives three values at once: the badge height, its upward offset, and the card's top
    // padding. At 34dp the offset is -17dp and the card's top padding is 17 + 8 = 25dp.
    val badgeHeight = 34.dp
    val customColors = LocalCustomColors.current
    // The Box's height comes from the card alone, because offset moves the badge without changing
    // its measured size, so the badge's upper 17dp extends above this Box.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        // Floating badge (center-aligned, vertically centered on top edge)
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = -badgeHeight / 2)
                .zIndex(1f)
        ) {
            // Fixed height with no vertical padding keeps the badge exactly badgeHeight tall. Its
            // width follows the text plus 18dp on each side.
            Box(
                modifier = Modifier
                    .height(badgeHeight)
                    .background(
                        color = customColors.green,
                        shape = RoundedCornerShape(14.dp)
                    )
                    .padding(horizontal = 18.dp, vertical = 0.dp),
                contentAlignment = Alignment.Center
            ) {
                // percentSavedRelativeToWeekly is inserted as the format argument of the
                // save-percent string.
                Text(
                    text = stringResource(Res.string.winback_offer_save_percent, winbackOfferDetail.percentSavedRelativeToWeekly),
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontWeight = FontWeight.Bold,
                    fontSize = 17.sp
                )
            }
        }
        // The card itself
        Surface(
            modifier = Modifier
                .wrapContentWidth()
                .align(Alignment.TopCenter),
            shape = RoundedCornerShape(18.dp),
            color = Color.Transparent,
            border = BorderStroke(1.dp, customColors.blue),
            shadowElevation = 0.dp
        ) {
            // The top inset is half the badge height plus 8dp, keeping "Get Unlimited" below the
            // badge's lower half, which overlaps the card's top edge.
            Column(
                modifier = Modifier
                    .padding(start = 24.dp, top = badgeHeight / 2 + 8.dp, end = 24.dp, bottom = 22.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Get Unlimited label
                Text(
                    stringResource(Res.string.winback_offer_get_unlimited),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Medium,
                    fontSize = 16.sp
                )
                // Each price below is passed as the format argument of its own string resource.
                // Font sizes step down from 32sp to 21sp to 17sp, ranking yearly, then weekly,
                // then monthly.
                Spacer(Modifier.height(5.dp))
                // Yearly price (most prominent)
                Text(
                    text = stringResource(Res.string.winback_offer_price_year, winbackOfferDetail.yearlyPrice),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    fontSize = 32.sp
                )
                // The weekly line is bold in onSurface, so it reads stronger than the monthly line
                // but weaker than the primary-colored yearly price.
                Spacer(Modifier.height(2.dp))
                // Weekly price
                Text(
                    text = stringResource(Res.string.winback_offer_price_week, winbackOfferDetail.weeklyPrice),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    fontSize = 21.sp
                )
                // The monthly price uses medium weight and the muted onSurfaceVariant color, the
                // least emphasis of the three.
                Spacer(Modifier.height(2.dp))
                // Monthly price (tertiary)
                Text(
                    text = stringResource(Res.string.winback_offer_price_month, winbackOfferDetail.monthPrice),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Medium,
                    fontSize = 17.sp
                )
            }
        }
    }
}
