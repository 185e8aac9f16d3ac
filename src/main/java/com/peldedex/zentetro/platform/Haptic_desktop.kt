/*
 * Supplies a HapticFeedback whose calls do nothing, so shared UI can request haptics without
 * checking the platform.
 */
package com.peldedex.zentetro.platform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

// Haptic feedback is a no-op on desktop.
@Composable
fun rememberHapticFeedback(): HapticFeedback = remember {
    // remember keeps one instance across recompositions, giving callers a stable object.
    object : HapticFeedback {
        override fun performHapticFeedback(hapticFeedbackType: HapticFeedbackType) = Unit
    }
}
