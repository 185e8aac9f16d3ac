/*
 * Shows a paywall carousel whose first page lists the given features and whose next four pages
 * show localized user reviews, with a row of dots below marking the current page. Auto-advance is
 * driven by the pager's own scroll state. A LaunchedEffect watches isScrollInProgress, and each
 * time scrolling settles it starts scrollToNextPage, which waits and then animates one page
 * forward. That animation settles again, so the cycle continues on its own. A downward-consuming
 * nested scroll connection sits on the pager, so downward drags started on it never reach the
 * parent.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.features.paywall.model.PaywallFeature
import com.peldedex.zentetro.presentation.ui.theme.LocalCustomColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.review_1_text
import zentetro.composeapp.generated.resources.review_1_title
import zentetro.composeapp.generated.resources.review_1_username
import zentetro.composeapp.generated.resources.review_2_text
import zentetro.composeapp.generated.resources.review_2_title
import zentetro.composeapp.generated.resources.review_2_username
import zentetro.composeapp.generated.resources.review_3_text
import zentetro.composeapp.generated.resources.review_3_title
import zentetro.composeapp.generated.resources.review_3_username
import zentetro.composeapp.generated.resources.review_4_text
import zentetro.composeapp.generated.resources.review_4_title
import zentetro.composeapp.generated.resources.review_4_username
import org.jetbrains.compose.resources.stringResource

@Composable
fun FeatureSlideContent(
    features: List<PaywallFeature>,
    modifier: Modifier = Modifier
) {
    val review1Title = stringResource(Res.string.review_1_title)
    val review1User = stringResource(Res.string.review_1_username)
    val review1Text = stringResource(Res.string.review_1_text)

    val review2Title = stringResource(Res.string.review_2_title)
    val review2User = stringResource(Res.string.review_2_username)
    val review2Text = stringResource(Res.string.review_2_text)

    val review3Title = stringResource(Res.string.review_3_title)
    val review3User = stringResource(Res.string.review_3_username)
    val review3Text = stringResource(Res.string.review_3_text)

    val review4Title = stringResource(Res.string.review_4_title)
    val review4User = stringResource(Res.string.review_4_username)
    val review4Text = stringResource(Res.string.review_4_text)

    // The keys rebuild the list only when one of the twelve strings changes, for example after a
    // locale switch. Otherwise the same list instance survives recomposition.
    val reviews =
        remember(review1Title, review1User, review1Text, review2Title, review2User, review2Text, review3Title, review3User, review3Text, review4Title, review4User, review4Text) {
            listOf(
                ReviewData(review1Title, review1User, review1Text),
                ReviewData(review2Title, review2User, review2Text),
                ReviewData(review3Title, review3User, review3Text),
                ReviewData(review4Title, review4User, review4Text)
            )
        }

    // Page 0 is the feature list and pages 1 to 4 are the reviews, so with four reviews pageCount
    // is 5.
    val pageCount = 1 + reviews.size
    val pagerState = rememberPagerState(pageCount = { pageCount })
    // Keyed on pagerState, so the loop starts once and lives as long as this pager state does.
    LaunchedEffect(pagerState) {
        // snapshotFlow first emits the current value, false at rest, which starts the first cycle.
        // Later it emits only on change, so every drag or animation that comes to rest emits false
        // again.
        snapshotFlow { pagerState.isScrollInProgress }
            .filter { scrolling -> !scrolling }
            .collectLatest {
                scrollToNextPage(
                    pagerState = pagerState,
                    pageCount = pageCount
                )
            }
    }

    // Consumes downward vertical scroll before it reaches the pager's parent
    val noDownwardScroll = remember {
        // Returning the leftover downward y as consumed means a parent never sees a downward drag that
        // starts on the pager; upward drags and horizontal movement pass through.
        object : NestedScrollConnection {
            /**
             * With available (0, 12) the connection returns (0, 12), consuming it all. With (0,
             * -12) or any purely horizontal offset it returns Zero.
             */
            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource
            ): Offset = if (available.y > 0f) Offset(0f, available.y) else Offset.Zero
        }
    }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The page index itself is the key, and the at-least-160dp height keeps short slides from
        // collapsing.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 160.dp)
                .padding(horizontal = 8.dp)
                .nestedScroll(noDownwardScroll),
            contentPadding = PaddingValues(0.dp),
            key = { it }
        ) { page ->
            Box(
                modifier = Modifier
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // The index is shifted by one to skip the feature page, so page 3 shows
                // reviews[2], the third review.
                if (page == 0) {
                    FeatureListSlide(features = features)
                } else {
                    val review = reviews[page - 1]
                    ReviewSlide(review = review)
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // Reading currentPage here recomposes the dots whenever the pager's current page changes,
        // whether from a swipe or the auto-advance.
        PageIndicators(
            totalPages = pageCount,
            currentPage = pagerState.currentPage
        )
    }
}

/**
 * Renders every feature as a FeatureListItem in a vertically scrolling list, with 8dp between
 * items.
 */
@Composable
private fun FeatureListSlide(
    features: List<PaywallFeature>,
    modifier: Modifier = Modifier
) {
    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        contentPadding = PaddingValues(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        items(features) { feature ->
            FeatureListItem(feature = feature)
        }
    }
}

/**
 * Adapts one ReviewData to UserReviewCard, spanning the full slide width.
 */
@Composable
private fun ReviewSlide(
    review: ReviewData,
    modifier: Modifier = Modifier
) {
    UserReviewCard(
        title = review.title,
        username = review.username,
        review = review.review,
        rating = 5,
        modifier = modifier.fillMaxWidth()
    )
}

/**
 * Draws one circular dot per page, and the dot for currentPage is drawn larger and colored.
 */
@Composable
private fun PageIndicators(
    totalPages: Int,
    currentPage: Int,
    modifier: Modifier = Modifier
) {
    val colorScheme = LocalCustomColors.current
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With totalPages 5 and currentPage 2, the third dot is 8dp in the custom blue and the
        // other four are 6dp in onSurface at 30% alpha.
        repeat(totalPages) { index ->
            val isActive = index == currentPage
            Box(
                modifier = Modifier
                    .size(if (isActive) 8.dp else 6.dp)
                    .background(
                        color = if (isActive) colorScheme.blue else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f),
                        shape = CircleShape
                    )
            )
        }
    }
}

/** Waits a few seconds on the current page, then animates to the next one, wrapping to the first. */
private suspend fun scrollToNextPage(
    pagerState: PagerState,
    pageCount: Int
) {
    // A user drag ending during this wait cancels it through collectLatest, so a page never jumps
    // sooner than four seconds after the last scroll settles.
    delay(4_000L)
    // The modulo wraps the last page back to the first: with currentPage 4 and pageCount 5, (4 +
    // 1) % 5 = 0.
    pagerState.animateScrollToPage((pagerState.currentPage + 1) % pageCount)
}
