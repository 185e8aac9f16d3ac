/*
 * Holds composable content lambdas as shared values: one that draws nothing, and one that shows
 * the subscription-offer string as small padded text colored for a primary container.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.bank_card_sub_offer
import org.jetbrains.compose.resources.stringResource

internal object BankScreenContentSingletons {
  // Intentionally renders nothing.
  internal val lambda1149103166: @Composable () -> Unit = {}

  /**
   * Style and color are read from MaterialTheme at composition, so the text follows whichever
   * theme wraps the caller.
   */
  internal val lambda436609173: @Composable () -> Unit = {
      Text(modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
          text = stringResource(Res.string.bank_card_sub_offer), style =
          MaterialTheme.typography.bodySmall,
          color = MaterialTheme.colorScheme.onPrimaryContainer)
  }
}
