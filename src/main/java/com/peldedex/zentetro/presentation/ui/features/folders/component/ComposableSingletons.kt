/*
 * Holds one shared, reusable composable lambda with a RowScope receiver whose body draws nothing,
 * used as empty slot content by FolderRow. When run, it either executes the empty body, wrapped in
 * a trace start and end pair while tracing is active, or skips its group.
 */
package com.peldedex.zentetro.presentation.ui.features.folders.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Shared empty row-scoped slot content used by FolderRow.
internal object `ComposableSingletons$FolderRowKt` {
  /**
   * The instance is built once under a fixed key, so each use receives the same lambda object.
   */
  @Suppress("UNCHECKED_CAST")
  internal val `lambda$1393946326`: RowScope.(Composer, Int) -> Unit =
      composableLambdaInstance(1393946326, false) { _: RowScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C:FolderRow.kt#lcp4ng")
    // The empty body runs only when the composer reports it must execute for these change flags;
    // otherwise the whole group is skipped.
    if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0x1)) {
      // The start and end trace calls are paired, with nothing emitted between them.
      if (isTraceInProgress()) {
        traceEventStart(1393946326, changed, -1,
            "com.peldedex.zentetro.presentation.ui.features.folders.component.ComposableSingletons\$FolderRowKt.lambda\$1393946326.<anonymous> (FolderRow.kt:56)")
      }
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as RowScope.(Composer, Int) -> Unit
}
