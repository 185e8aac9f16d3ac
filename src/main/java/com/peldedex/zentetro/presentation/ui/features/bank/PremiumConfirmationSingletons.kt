/*
 * Holds the content lambdas that PremiumConfirmationContent passes to its buttons. One builds the
 * call-to-action row: bold text, a spacer and a forward arrow, both drawn in one fixed dark color.
 * The other draws the close icon tinted from the theme.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.premium_lets_go
import org.jetbrains.compose.resources.stringResource

internal object PremiumConfirmationSingletons {
  /**
   * Typed as a RowScope extension because Button lays out its content in a row, so the text, the 8
   * dp spacer and the 18 dp arrow sit side by side.
   */
  internal val lambda960709545: @Composable RowScope.() -> Unit = {
      Text(text = stringResource(Res.string.premium_lets_go), style =
          MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold),
          color = Color(0xFF1A1400))
      Spacer(modifier = Modifier.width(8.dp))
      PlatformIcon(modifier = Modifier.size(18.dp), icon = AppIcons.arrowForwardRounded,
          contentDescription = null, tint =
          Color(0xFF1A1400))
  }

  /**
   * A plain composable lambda, matching IconButton's content type. Unlike the arrow, it carries a
   * content description, so screen readers can announce the button.
   */
  internal val lambda333949314: @Composable () -> Unit = {
      PlatformIcon(AppIcons.close, "Close",
          tint = MaterialTheme.colorScheme.onSurfaceVariant)
  }
}
