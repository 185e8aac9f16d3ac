/*
 * Holds two composable lambdas as fixed vals of one object, so each is created once and reused: a
 * share-link icon that picks its glyph from the running OS, and a chevron.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet.component

import androidx.compose.runtime.Composable

import com.peldedex.zentetro.platform.getPlatform
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcon
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.Icon

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.share_access_share_link_cd

import org.jetbrains.compose.resources.stringResource

/** Shared composable lambdas used by the access sheet. */
internal object ComposableSingletonsAccessSheetKt {
  /** Share-link icon; Android uses the generic share glyph, other platforms the iOS one. */
  internal val `lambda-1572036676`: @Composable () -> Unit = {
    val icon: AppIcon = if (getPlatform().os == AppPlatform.ANDROID) {
      // Only AppPlatform.ANDROID takes this branch.
      AppIcons.share
    } else {
      // Every other os value, not just iOS, falls through to the iOS share glyph.
      AppIcons.iosShare
    }
    Icon(
      icon.material,
      stringResource(Res.string.share_access_share_link_cd),
    )
  }

  /**
   * Parameterless slot content that only draws Chevron.
   */
  internal val `lambda-2104870729`: @Composable () -> Unit = {
    Chevron()
  }
}
