package com.peldedex.zentetro

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.bottomSheet.BottomSheetNavigator
import cafe.adriel.voyager.transitions.SlideTransition
import com.peldedex.zentetro.analytics.ProvideAnalyticsHelper
import com.peldedex.zentetro.analytics.UnifiedAnalyticsInjected
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.navigation.ProvideAppNavigator
import com.peldedex.zentetro.platform.desktopTitleBarTopPadding
import com.peldedex.zentetro.platform.StatusBarColors
import com.peldedex.zentetro.presentation.overlay.LocalOverlayCoordinator
import com.peldedex.zentetro.presentation.overlay.OverlayCoordinator
import com.peldedex.zentetro.presentation.overlay.OverlayHost
import com.peldedex.zentetro.presentation.ui.component.clipboard.ProvideCopyConfirmation
import com.peldedex.zentetro.presentation.ui.component.state.ManagementResourceUiState
import com.peldedex.zentetro.presentation.ui.features.main.MainScreen
import com.peldedex.zentetro.presentation.ui.features.main.MainViewModel
import com.peldedex.zentetro.presentation.ui.features.onboarding.OnboardingScreen
import com.peldedex.zentetro.presentation.ui.features.planlimit.PlanLimitNoticeHost
import com.peldedex.zentetro.presentation.ui.theme.ProvidesCustomColorsAndTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.koin.compose.koinInject

@Composable
@Preview
fun ZenteTroApp(
    mainViewModel: MainViewModel = koinInject(),
) {
    // This collects the ViewModel state, so a change to the theme or the onboarding state
    // recomposes the whole tree below.
    val state by mainViewModel.uiState.collectAsState()
    // The theme is resolved before anything else renders. Success can hold null, which means no
    // explicit choice, so the type is Boolean? here, unlike the onboarded flag below.
    ManagementResourceUiState<Boolean?>(
        resourceUiState = state.appTheme,
        successView = { appTheme ->
            ZenteTroTheme(appTheme) {
                // The status bar and the navigation bar both take the background color, so they
                // blend with the Surface below.
                StatusBarColors(
                    MaterialTheme.colorScheme.background,
                    MaterialTheme.colorScheme.background,
                )

                // The insets and the desktop title-bar padding are applied to this Surface, so
                // every screen, overlay and notice inside it stays clear of system bars and the
                // title bar.
                Surface(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = MaterialTheme.colorScheme.background)
                        .windowInsetsPadding(WindowInsets.safeDrawing)
                        .padding(top = desktopTitleBarTopPadding()),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // The content and the navigator are built only once the onboarded flag has
                    // loaded. Until then no screen is shown and no navigator exists.
                    ManagementResourceUiState<Boolean>(
                        resourceUiState = state.userOnboarded,
                        successView = { userOnBoarded ->
                            val startScreen: Screen = if (userOnBoarded) MainScreen() else OnboardingScreen()
                            var appNavigator by remember { mutableStateOf<Navigator?>(null) }
                            CompositionLocalProvider(
                                LocalAppNavigator provides appNavigator,
                                LocalOverlayCoordinator provides koinInject<OverlayCoordinator>(),
                            ) {
                                // The bottom-sheet navigator wraps the screen Navigator, so any
                                // screen can open a sheet. Only the top corners are rounded
                                // because the sheet is anchored to the bottom edge.
                                BottomSheetNavigator(
                                    scrimColor = MaterialTheme.colorScheme.scrim.copy(alpha = 0.33f),
                                    sheetShape = MaterialTheme.shapes.large.copy(
                                        bottomStart = CornerSize(0.dp),
                                        bottomEnd = CornerSize(0.dp)
                                    ),
                                ) {
                                    Navigator(screen = startScreen) { navigator ->
                                        appNavigator = navigator
                                        ProvideAppNavigator(navigator = navigator) {
                                            // A new UnifiedAnalyticsInjected instance is created
                                            // on each recomposition of this block.
                                            ProvideAnalyticsHelper(
                                                UnifiedAnalyticsInjected().unifiedAnalyticsHelper
                                            ) {
                                                // No explicit theme choice falls back to the system setting.
                                                ProvidesCustomColorsAndTheme(
                                                    isDarkTheme = appTheme ?: isSystemInDarkTheme()
                                                ) {
                                                    ProvideCopyConfirmation {
                                                        Box(modifier = Modifier.fillMaxSize()) {
                                                            // Placed first in the Box, so screen content is
                                                            // drawn beneath the overlay and plan-limit hosts
                                                            // that follow it. MainScreen, the root when shown,
                                                            // stays composed under the screens pushed over it
                                                            // (drawing only while on top), so its command,
                                                            // effect and paywall handlers act from every screen.
                                                            val mainScreen = navigator.items.first() as? MainScreen
                                                            mainScreen?.let { navigator.saveableState("main", it) { it.Content() } }
                                                            SlideTransition(navigator) { if (it != mainScreen) it.Content() }
                                                            // Render the overlay host ABOVE every
                                                            // screen so it can draw over any of them.
                                                            OverlayHost()
                                                            // App-scoped plan-limit notice host,
                                                            // drawn above the content so it shows
                                                            // on any screen.
                                                            PlanLimitNoticeHost()
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    )
                }
            }
        }
    )
}
