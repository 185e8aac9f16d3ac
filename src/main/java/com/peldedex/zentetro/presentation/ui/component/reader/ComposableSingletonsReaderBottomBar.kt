/*
 * Keeps composable lambdas that are built once and reused across compositions. The last lambda
 * draws ReaderBottomBar and passes it two button lambdas. Each button lambda draws a disabled
 * OutlinedButton with a remembered no-op click handler, and its content is its own lambda that
 * draws the check icon. The object sets its fields from top to bottom, and each field refers only
 * to fields above it, so this order must stay or a reference would still be null when read.
 */
package com.peldedex.zentetro.presentation.ui.component.reader

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon_q9LK7_k

@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$ReaderBottomBarKt` {
  /**
   * Draws AppIcons.Check through PlatformIcon_q9LK7_k and serves as the button content of
   * `lambda$135263740`.
   */
  internal val `lambda$_935294866`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-935294866, false) { _: RowScope, composer: Composer, changed: Int ->
      if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
        PlatformIcon_q9LK7_k(AppIcons.Check, null, null, 0L, 0.0f, composer, 48, 28)
      } else {
        composer.skipToGroupEnd()
      }
  } as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$135263740`: Function2<Composer, Int, Unit> = composableLambdaInstance(135263740, false) { composer: Composer, changed: Int ->
      if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
        // The no-op click handler is cached in the composition.
        var onClick = composer.rememberedValue()
        // On the first pass the slot holds Composer.Empty, so a lambda is created and stored;
        // later passes read back that same instance, so OutlinedButton gets an equal onClick each
        // time.
        if (onClick == Composer.Empty) {
          onClick = { }
          composer.updateRememberedValue(onClick)
        }
        val modifier = null
        // The button is drawn disabled, so the stored handler never receives user clicks.
        val enabled = false
        val shape = null
        val colors = null
        val elevation = null
        val border = null
        val contentPadding = null
        val interactionSource = null
        val content = `lambda$_935294866`
        OutlinedButton(onClick as Function0<Unit>, modifier, enabled, shape, colors, elevation, border, contentPadding, interactionSource, content, composer, 805306374, 510)
      } else {
        composer.skipToGroupEnd()
      }
  } as Function2<Composer, Int, Unit>

  /**
   * Draws the same check icon in a separate instance, used by the button in `lambda$1123062566`.
   */
  internal val `lambda$1677238516`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1677238516, false) { _: RowScope, composer: Composer, changed: Int ->
      if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
        PlatformIcon_q9LK7_k(AppIcons.Check, null, null, 0L, 0.0f, composer, 48, 28)
      } else {
        composer.skipToGroupEnd()
      }
  } as Function3<RowScope, Composer, Int, Unit>

  /**
   * Unlike `lambda$135263740`, this button lambda takes a RowScope argument, which matches the
   * third parameter of ReaderBottomBar it is passed to.
   */
  internal val `lambda$1123062566`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1123062566, false) { _: RowScope, composer: Composer, changed: Int ->
      if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
        // The no-op click handler is cached in the composition.
        var onClick = composer.rememberedValue()
        if (onClick == Composer.Empty) {
          onClick = { }
          composer.updateRememberedValue(onClick)
        }
        val modifier = null
        val enabled = false
        val shape = null
        val colors = null
        val elevation = null
        val border = null
        val contentPadding = null
        val interactionSource = null
        val content = `lambda$1677238516`
        OutlinedButton(onClick as Function0<Unit>, modifier, enabled, shape, colors, elevation, border, contentPadding, interactionSource, content, composer, 805306374, 510)
      } else {
        composer.skipToGroupEnd()
      }
  } as Function3<RowScope, Composer, Int, Unit>

  internal val `lambda$_1599097610`: Function2<Composer, Int, Unit> = composableLambdaInstance(-1599097610, false) { composer: Composer, changed: Int ->
      if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
        // The second argument is null, and the first and third get the two button lambdas above.
        ReaderBottomBar(`lambda$135263740`, null, `lambda$1123062566`, composer, 390, 2)
      } else {
        composer.skipToGroupEnd()
      }
  } as Function2<Composer, Int, Unit>
}
