package com.peldedex.zentetro.presentation.ui.component.sheet

import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable

/**
 * A [androidx.compose.material3.SheetState] that opens straight to its full height,
 * skipping the partially-expanded state, via [androidx.compose.material3.rememberModalBottomSheetState]'s
 * `skipPartiallyExpanded` parameter.
 *
 * Must be called inside a composable, like its Material 3 counterpart. The optional
 * [confirmValueChange] lets a caller veto a state change; defaults to always allowing any transition.
 */
@Composable
fun rememberFullSheetState(
  confirmValueChange: (SheetValue) -> Boolean = { true }
): SheetState {
  // The positional true is skipPartiallyExpanded, the first parameter, so the sheet never stops at
  // half height; confirmValueChange is passed through unchanged.
  val state = rememberModalBottomSheetState(true, confirmValueChange)
  return state
}
