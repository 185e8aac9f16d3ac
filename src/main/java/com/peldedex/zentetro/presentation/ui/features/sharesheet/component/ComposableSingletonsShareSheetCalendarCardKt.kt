/*
 * Keeps two composable lambdas for the share-sheet calendar card as object vals, built once and
 * reused: a connect label for a row-shaped slot and a tinted close icon for dismissing.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.share_sheet_calendar_connect
import zentetro.composeapp.generated.resources.share_sheet_calendar_dismiss_cd

import org.jetbrains.compose.resources.stringResource

/** Shared composable lambdas used by the share-sheet calendar card. */
internal object ComposableSingletonsShareSheetCalendarCardKt {
  /**
   * The RowScope receiver lets this fill Row-based content slots such as a Material button's,
   * showing only the localized connect text.
   */
  internal val `lambda-348553235`: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.share_sheet_calendar_connect))
  }

  /**
   * The tint is read from MaterialTheme at composition, so it follows theme changes, and the
   * string gives the icon its accessibility description.
   */
  internal val `lambda-245304701`: @Composable () -> Unit = {
    PlatformIcon(
      AppIcons.close,
      stringResource(Res.string.share_sheet_calendar_dismiss_cd),
      tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }
}
