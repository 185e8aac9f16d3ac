/*
 * Renders the onboarding flow: a top bar with a Skip action, a horizontal pager of step pages, a
 * row of page indicators and a bottom button. The caller owns the PagerState, the page count and
 * the three click callbacks, so moving between pages and leaving onboarding happen outside these
 * composables. The screen only reads pagerState.currentPage, both to choose the bottom button and
 * to highlight the matching indicator. Everything sits inside ZenteTroTheme, with the dark setting
 * taken from LocalAppTheme.
 */
package com.peldedex.zentetro.presentation.ui.features.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.platform.platform
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.OnBoardingNavigationButton
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.LocalCustomColors
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import com.peldedex.zentetro.presentation.ui.theme.medium
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.get_started
import zentetro.composeapp.generated.resources.next
import org.jetbrains.compose.resources.stringResource

/**
 * Lays out the onboarding scaffold around a pager driven by the supplied PagerState; pageCount
 * should match the pager's own page count so the last-page check and the indicators line up with
 * the pages shown.
 */
@Composable
fun OnboardingScreenContent(
    pageCount: Int,
    pagerState: PagerState,
    onClickNext: () -> Unit,
    onClickGetStarted: () -> Unit,
    onClickSkip: () -> Unit,
) {
    val isIos = platform.os == AppPlatform.IOS
    ZenteTroTheme(
        darkTheme = LocalAppTheme.current,
    ) {
        // Both the top bar and the scaffold content are given zero window insets, so neither
        // reserves space for system bars here.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {},
                    actions = {
                        TextButton(
                            onClick = onClickSkip,
                            modifier = Modifier.padding(horizontal = 8.dp),
                        ) {
                            Text(
                                text = "Skip",
                            )
                        }
                    },
                    windowInsets = WindowInsets(0, 0, 0, 0),
                )
            },
            bottomBar = {
                if (pagerState.currentPage == pageCount - 1) {
                    // Get started replaces Next only when currentPage equals pageCount - 1; with
                    // pageCount 3, page 2 shows Get started and pages 0 and 1 show Next. With
                    // pageCount 0 the comparison is against -1, so Next always shows.
                    OnBoardingNavigationButton(
                        modifier = Modifier.padding(medium),
                        text = stringResource(Res.string.get_started),
                        onClick = onClickGetStarted,
                    )
                } else {
                    OnBoardingNavigationButton(
                        modifier = Modifier.padding(medium),
                        text = stringResource(Res.string.next),
                        onClick = onClickNext,
                    )
                }
            },
            contentWindowInsets = WindowInsets(0, 0, 0, 0),
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(paddingValues),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Weight 1 lets the pager fill the column height left over after the indicators,
                // and the vertical scroll lets a tall step scroll. Only indices 0, 1 and 2 map to
                // a step, so any other page index draws nothing.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .weight(1F)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = medium),
                    pageContent = {
                        when (it) {
                            0 -> OnBoardingStepOne()
                            1 -> OnBoardingStepTwo()
                            2 -> OnBoardingStepThree()
                        }
                    },
                )
                // Sits below the pager and is recomposed as currentPage changes, so the
                // highlighted indicator follows swipes and button clicks.
                PageIndicators(pageCount, pagerState.currentPage)
            }
        }
    }
}

/**
 * Draws one indicator per page in a centred row. The indicator whose index equals currentPage is
 * blue from the custom colors, and the rest are onSurface at 20% alpha. A pageCount of zero or
 * less draws none.
 */
@Composable
private fun PageIndicators(
    pageCount: Int,
    currentPage: Int,
) {
    val customColors = LocalCustomColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
            .height(24.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        repeat(pageCount) { pages ->
            val color = if (currentPage == pages) {
                customColors.blue
            } else {
                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2F)
            }
            // The padding comes before the clip, so the 2dp gap lies outside the coloured shape.
            // The clip comes before the background, so the colour is rounded. A CircleShape on a
            // 24 by 8 dp box gives a pill with round ends.
            Box(
                modifier = Modifier
                    .padding(2.dp)
                    .clip(shape = CircleShape)
                    .background(color = color)
                    .width(24.dp)
                    .height(8.dp),
            )
        }
    }
}
