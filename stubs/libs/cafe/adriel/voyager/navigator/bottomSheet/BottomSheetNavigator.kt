// Stand-in for Voyager's bottom-sheet navigator (cafe.adriel.voyager:voyager-bottom-sheet-navigator),
// which is not served for desktop at any version. Written from ZenteTro's callers (ZenteTroApp.kt,
// the bank, chat and overlay screens) on Compose Material's ModalBottomSheetLayout: show(screen) puts
// the Voyager screen in a modal sheet over the content, hide() (or a tap on the scrim) dismisses it.
package cafe.adriel.voyager.navigator.bottomSheet

import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The sheet navigator of the enclosing [BottomSheetNavigator] composable. */
val LocalBottomSheetNavigator = staticCompositionLocalOf<BottomSheetNavigator> {
    error("BottomSheetNavigator not provided")
}

/**
 * Shows one Voyager screen at a time in a modal bottom sheet over the content.
 * [isVisible] is true while the sheet is (partly) on screen.
 */
class BottomSheetNavigator internal constructor(
    private val sheetState: ModalBottomSheetState,
    private val scope: CoroutineScope,
) {
    /** The screen in the sheet; kept while the sheet hides, cleared once it is hidden. */
    internal var screen by mutableStateOf<Screen?>(null)

    val isVisible: Boolean get() = sheetState.isVisible

    /** Puts [screen] in the sheet and opens it; the sheet opens once the screen is laid out. */
    fun show(screen: Screen) {
        this.screen = screen
        // A screen shown again while it is still up stays put; a new one opens from LaunchedEffect.
        if (sheetState.isVisible) scope.launch { sheetState.show() }
    }

    /** Dismisses the sheet; its screen leaves the composition (and its screen models go) once hidden. */
    fun hide() {
        scope.launch { sheetState.hide() }
    }
}

/**
 * Wraps [content] in a modal bottom sheet and provides [LocalBottomSheetNavigator] to both the
 * content and the screens shown in the sheet. Each shown screen gets its own Voyager [Navigator].
 */
@Composable
fun BottomSheetNavigator(
    scrimColor: Color,
    sheetShape: Shape,
    content: @Composable (BottomSheetNavigator) -> Unit,
) {
    val sheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true,
    )
    val scope = rememberCoroutineScope()
    val navigator = remember(sheetState, scope) { BottomSheetNavigator(sheetState, scope) }
    val shown = navigator.screen

    // Open once the new screen is in the sheet, so the sheet knows its height.
    LaunchedEffect(shown) { if (shown != null) sheetState.show() }
    // Drop the screen once the sheet has settled hidden, however it was dismissed.
    LaunchedEffect(sheetState.currentValue, sheetState.targetValue) {
        if (sheetState.currentValue == ModalBottomSheetValue.Hidden &&
            sheetState.targetValue == ModalBottomSheetValue.Hidden
        ) navigator.screen = null
    }

    CompositionLocalProvider(LocalBottomSheetNavigator provides navigator) {
        // Here the sheet colours are fixed to the Material 3 theme. Voyager instead takes them,
        // along with elevation and gesture settings, as parameters with defaults.
        ModalBottomSheetLayout(
            sheetContent = {
                if (shown != null) key(shown) { Navigator(shown) { CurrentScreen() } }
            },
            sheetState = sheetState,
            sheetShape = sheetShape,
            sheetBackgroundColor = MaterialTheme.colorScheme.surface,
            sheetContentColor = MaterialTheme.colorScheme.onSurface,
            scrimColor = scrimColor,
        ) {
            content(navigator)
        }
    }
}
