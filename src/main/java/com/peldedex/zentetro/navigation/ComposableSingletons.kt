/*
 * Holds fixed composable lambdas that draw the sidebar's icons, button contents and menu labels,
 * kept as values so each is created once when the object loads and is then reused. None of them
 * takes parameters; text comes from string resources and colors and type styles from
 * MaterialTheme, both resolved while composing, so they follow the current locale and theme.
 * Callers reach a lambda through its field and pass it into a content or icon slot.
 */
@file:Suppress(
  "RedundantVisibilityModifier",
  "RedundantUnitReturnType",
  "RemoveRedundantQualifierName",
  "NonBooleanPropertyPrefixedWithIs",
  "RedundantVisibilityModifier",
)

package com.peldedex.zentetro.navigation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Sort
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.all_notes
import zentetro.composeapp.generated.resources.create_new_label
import zentetro.composeapp.generated.resources.import_audio
import zentetro.composeapp.generated.resources.shared_with_me_title
import zentetro.composeapp.generated.resources.sidebar_select_mode
import zentetro.composeapp.generated.resources.sort_recordings
import zentetro.composeapp.generated.resources.write_note
import org.jetbrains.compose.resources.stringResource

/**
 * Values are reached as ComposableSingletons.DesktopSidebarKt plus the field name.
 */
internal object ComposableSingletons {
  // Shared composable lambdas (icons and labels) used by the desktop sidebar.
  public object DesktopSidebarKt {
    /**
     * Same Menu icon as the value at 113; only the literal description differs, so assistive tools
     * announce the action the button performs.
     */
    internal val `lambda$-408335795`: @Composable () -> Unit = {
      Icon(imageVector = Icons.Filled.Menu, contentDescription = "Collapse sidebar")
      Unit
    }
    /**
     * The RowScope receiver lets this fill a slot that expects Row content. It draws a 20dp icon,
     * an 8dp gap and a bold one-line label. No overflow is set, so a long label is clipped, while
     * the import variant at 61 ends in an ellipsis.
     */
    internal val `lambda$1916486777`: @Composable RowScope.() -> Unit = {
      Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement =
          Arrangement.Center) {
        // The description is null because the label beside it already names the action, which
        // keeps screen readers from reading it twice.
        Icon(imageVector = Icons.Filled.Add, contentDescription = null, modifier =
            Modifier.size(20.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = stringResource(Res.string.write_note), fontWeight = FontWeight.Bold, maxLines =
            1, style = MaterialTheme.typography.labelLarge)
      }
      Unit
    }
    /**
     * Same layout as the write-note content, but the label ends in an ellipsis when the width is
     * too small.
     */
    internal val `lambda$635282018`: @Composable RowScope.() -> Unit = {
      Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement =
          Arrangement.Center) {
        Icon(imageVector = AppIcons.upload.material, contentDescription = null, modifier =
            Modifier.size(20.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = stringResource(Res.string.import_audio), fontWeight = FontWeight.Bold, overflow
            = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.labelLarge)
      }
      Unit
    }
    /**
     * Text label for select mode.
     */
    internal val `lambda$-175174293`: @Composable () -> Unit = {
      Text(text = stringResource(Res.string.sidebar_select_mode), style =
          MaterialTheme.typography.labelLarge)
      Unit
    }
    /**
     * Identical to the value at 126; they are separate instances, so changing one does not change
     * the other.
     */
    internal val `lambda$-204695577`: @Composable () -> Unit = {
      Icon(imageVector = Icons.Outlined.Checklist, contentDescription =
          stringResource(Res.string.sidebar_select_mode), modifier = Modifier.size(24.dp))
      Unit
    }
    /**
     * Identical to the value at 131; the description comes from the sort string so the icon-only
     * control has a spoken name.
     */
    internal val `lambda$1638760528`: @Composable () -> Unit = {
      Icon(Icons.AutoMirrored.Outlined.Sort, contentDescription = stringResource(Res.string.sort_recordings), modifier
          = Modifier.size(24.dp))
      Unit
    }
    /**
     * Same text as at 108, as two independent values.
     */
    internal val `lambda$65018659`: @Composable () -> Unit = {
      Text(text = stringResource(Res.string.all_notes), overflow = TextOverflow.Ellipsis, maxLines =
          1, style = MaterialTheme.typography.bodyMedium)
      Unit
    }
    internal val `lambda$1963343336`: @Composable () -> Unit = {
      Text(text = stringResource(Res.string.shared_with_me_title), overflow = TextOverflow.Ellipsis,
          maxLines = 1, style = MaterialTheme.typography.bodyMedium)
      Unit
    }
    /**
     * Uses the primary color so it matches the plus icon at 103, which is tinted the same way.
     */
    internal val `lambda$1450340369`: @Composable () -> Unit = {
      Text(text = stringResource(Res.string.create_new_label), color =
          MaterialTheme.colorScheme.primary, overflow = TextOverflow.Ellipsis, maxLines = 1, style =
          MaterialTheme.typography.bodyMedium)
      Unit
    }
    /**
     * The description is null, so the label next to it carries the meaning.
     */
    internal val `lambda$761675917`: @Composable () -> Unit = {
      Icon(imageVector = Icons.Filled.Add, contentDescription = null, tint =
          MaterialTheme.colorScheme.primary)
      Unit
    }
    internal val `lambda$-1116468139`: @Composable () -> Unit = {
      Text(text = stringResource(Res.string.all_notes), overflow = TextOverflow.Ellipsis, maxLines =
          1, style = MaterialTheme.typography.bodyMedium)
      Unit
    }
    internal val `lambda$-953818548`: @Composable () -> Unit = {
      Icon(imageVector = Icons.Filled.Menu, contentDescription = "Expand sidebar")
      Unit
    }
    /**
     * Icon-only form of the write-note button. With no visible text here, the string resource
     * serves as the description.
     */
    internal val `lambda$-1023270572`: @Composable () -> Unit = {
      Icon(imageVector = Icons.Filled.Add, contentDescription = stringResource(Res.string.write_note))
      Unit
    }
    /**
     * Icon-only form of the import button, named by the same string as its full label at 61.
     */
    internal val `lambda$-773169293`: @Composable () -> Unit = {
      Icon(imageVector = AppIcons.upload.material, contentDescription =
          stringResource(Res.string.import_audio))
      Unit
    }
    internal val `lambda$-1879825775`: @Composable () -> Unit = {
      Icon(imageVector = Icons.Outlined.Checklist, contentDescription =
          stringResource(Res.string.sidebar_select_mode), modifier = Modifier.size(24.dp))
      Unit
    }
    internal val `lambda$1611584570`: @Composable () -> Unit = {
      Icon(Icons.AutoMirrored.Outlined.Sort, contentDescription = stringResource(Res.string.sort_recordings), modifier
          = Modifier.size(24.dp))
      Unit
    }
  }
}
