/*
 * Keeps five composable lambdas for the folders sheet as properties of one object, so every caller
 * reads the same lambda instance rather than building a new one. None hold state, and each looks
 * up its text with stringResource when it composes, so labels follow the current resources.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.done
import zentetro.composeapp.generated.resources.f1_folder_delete
import zentetro.composeapp.generated.resources.f1_folder_rename
import zentetro.composeapp.generated.resources.search_labels

import org.jetbrains.compose.resources.stringResource

/**
 * Shared composable lambdas of the folders sheet: the rename and delete icons,
 * the "done" button label and the label-search placeholder and icon.
 */
internal object `ComposableSingletons$FoldersSheetKt` {
  /**
   * Sized to 20dp; the rename string serves as the icon's accessibility description.
   */
  internal val `lambda$1655807115`: @Composable (() -> Unit) = { ->
    PlatformIcon(
      icon = AppIcons.edit,
      contentDescription = stringResource(Res.string.f1_folder_rename),
      modifier = Modifier.size(20.dp),
    )
  }

  /**
   * Same 20dp size as the rename icon, but tinted with the theme's error color.
   */
  internal val `lambda$_762073982`: @Composable (() -> Unit) = { ->
    PlatformIcon(
      icon = AppIcons.delete,
      contentDescription = stringResource(Res.string.f1_folder_delete),
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.error,
    )
  }

  /**
   * The RowScope receiver means it can only be invoked in a row-scoped slot; maxLines of one keeps
   * the label from wrapping.
   */
  internal val `lambda$995129016`: @Composable (RowScope.() -> Unit) = { ->
    Text(
      text = stringResource(Res.string.done),
      fontWeight = FontWeight.Bold,
      maxLines = 1,
    )
  }

  /**
   * Unstyled, so it takes the text style of whatever slot shows it.
   */
  internal val `lambda$_1440246530`: @Composable (() -> Unit) = { ->
    Text(stringResource(Res.string.search_labels))
  }

  /**
   * A null contentDescription leaves this icon without an accessibility label.
   */
  internal val `lambda$_1572570275`: @Composable (() -> Unit) = { ->
    PlatformIcon(icon = AppIcons.search, contentDescription = null)
  }
}
