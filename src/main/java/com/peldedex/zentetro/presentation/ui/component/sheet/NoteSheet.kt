/*
 * Wraps caller content in an AppSheet with a SheetHeader above it and a CopiedSnackbarHost over
 * it. By default the sheet state comes from rememberFullSheetState, so the sheet opens at full
 * height. onDismiss, modifier and blockReason pass straight to AppSheet.
 */
package com.peldedex.zentetro.presentation.ui.component.sheet

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.peldedex.zentetro.presentation.ui.component.clipboard.CopiedSnackbarHost
import com.peldedex.zentetro.presentation.ui.component.platform.AppSheet
import com.peldedex.zentetro.presentation.ui.component.platform.SheetHeader

/**
 * Shared bottom sheet scaffolding: an [AppSheet] holding a header row followed by [content],
 * with a single [CopiedSnackbarHost] anchored to the bottom of the sheet.
 */
@Composable
fun NoteSheet(
  onDismiss: () -> Unit,
  title: String,
  blockReason: String,
  modifier: Modifier = Modifier,
  leading: (@Composable () -> Unit)? = null,
  trailing: (@Composable () -> Unit)? = null,
  sheetState: SheetState = rememberFullSheetState(),
  content: @Composable ColumnScope.() -> Unit
) {
  AppSheet(onDismiss, modifier, sheetState, blockReason) {
    // The Box stacks its children, so the snackbar host overlaps the bottom of the column instead
    // of taking space below it.
    Box(modifier = Modifier.fillMaxWidth()) {
      Column(modifier = Modifier.fillMaxWidth()) {
        SheetHeader(
          title = title,
          leading = leading,
          trailing = trailing
        )
        // content runs in this Column's ColumnScope, so callers can use column-only modifiers such
        // as weight.
        content()
      }

      // Declared after the Column, so it is drawn on top of the content.
      CopiedSnackbarHost(
        modifier = Modifier.align(Alignment.BottomCenter)
      )
    }
  }
}
