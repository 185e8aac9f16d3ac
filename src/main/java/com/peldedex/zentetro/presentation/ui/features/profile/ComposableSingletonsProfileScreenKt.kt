/*
 * Builds the profile screen's top bar as a stored composable lambda that passes a second lambda,
 * which shows the localised profile title, into the top app bar's title slot.
 */
package com.peldedex.zentetro.presentation.ui.features.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.profile_title
import org.jetbrains.compose.resources.stringResource

object ComposableSingletonsProfileScreenKt {
  internal val profileTitle: @Composable () -> Unit = {
    val title = stringResource(Res.string.profile_title)
    Text(title)
  }

  /**
   * Being an object val, this lambda is created once and the same instance is reused on every
   * call.
   */
  internal val profileTopBar: @Composable () -> Unit = {
    ZenteTroTopAppBar(
      title = profileTitle
    )
  }
}
