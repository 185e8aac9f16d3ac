/*
 * Keeps one reusable composable lambda that draws ReaderSegmentedControl with the options
 * "Summary" and "Transcript", index 0, and a remembered selection handler that ignores the index
 * it receives.
 */
package com.peldedex.zentetro.presentation.ui.component.reader

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

import kotlin.collections.listOf

@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$ReaderSegmentedControlKt` {
  internal val `lambda$105374694`: Function2<Composer, Int, Unit> = composableLambdaInstance(105374694, false) { composer: Composer, changed: Int ->
      if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
        val options = listOf("Summary", "Transcript")
        // The no-op selection handler is cached in the composition.
        var onSelect = composer.rememberedValue()
        // The first pass finds Composer.Empty and stores a new handler, and later passes hand over
        // the same instance.
        if (onSelect == Composer.Empty) {
          onSelect = { _: Int -> }
          composer.updateRememberedValue(onSelect)
        }
        ReaderSegmentedControl(options, 0, onSelect as Function1<Int, Unit>, null, composer, 438, 8)
      } else {
        composer.skipToGroupEnd()
      }
  } as Function2<Composer, Int, Unit>
}
