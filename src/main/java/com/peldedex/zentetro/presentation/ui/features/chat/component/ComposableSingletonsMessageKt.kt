/*
 * Holds five parameterless composable lambdas, each built once and kept in a field so the same
 * instance can be reused rather than recreated. Three show the fixed labels Copy, Share and Retry
 * with Text. Two draw the copyAll and replay icons at 20 dp. Every body takes the same path:
 * record source information, ask the passed composer whether to run, and emit its content between
 * optional trace markers. Otherwise it skips to the end of its group. No state is shared beyond
 * the composer each call receives.
 */
package com.peldedex.zentetro.presentation.ui.features.chat.component

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon

public object `ComposableSingletons$MessageKt` {
  /**
   * Built with key -1672552160 and tracking turned off; the same key goes to traceEventStart so
   * trace events line up with this lambda.
   */
  @Suppress("UNCHECKED_CAST")
  internal val `lambda$_1672552160`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1672552160, false) { composer: Composer, `$changed`: Int ->
        sourceInformation(composer, "C225@9055L12:Message.kt#vtv3rb")
        // The low two bits of $changed carry the caller's change state, and 2 there means
        // unchanged. For example, $changed = 2 gives false for the first argument, leaving the
        // composer free to skip, while bit 0 is passed on as the second argument.
        if (composer.shouldExecute((`$changed` and 3) != 2, `$changed` and 1)) {
          // Start and end are each guarded by isTraceInProgress, so a trace event is opened and
          // closed only while tracing is active.
          if (isTraceInProgress()) {
            traceEventStart(-1672552160, `$changed`, -1, "com.peldedex.zentetro.presentation.ui.features.chat.component.ComposableSingletons${'$'}MessageKt.lambda${'$'}-1672552160.<anonymous> (Message.kt:225)")
          }
          Text("Copy")
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          // Skipping jumps past this group, so the Text emitted on an earlier pass stays as it
          // was.
          composer.skipToGroupEnd()
        }
      } as Function2<Composer, Int, Unit>

  @Suppress("UNCHECKED_CAST")
  internal val `lambda$116195747`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(116195747, false) { composer: Composer, `$changed`: Int ->
        sourceInformation(composer, "C227@9148L207:Message.kt#vtv3rb")
        if (composer.shouldExecute((`$changed` and 3) != 2, `$changed` and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(116195747, `$changed`, -1,
                "com.peldedex.zentetro.presentation.ui.features.chat.component.ComposableSingletons${'$'}MessageKt.lambda${'$'}116195747.<anonymous> (Message.kt:227)")
          }
          // Modifier.size fixes the icon at 20 dp in both width and height.
          PlatformIcon(AppIcons.copyAll, null, Modifier.size(20.dp))
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      } as Function2<Composer, Int, Unit>

  @Suppress("UNCHECKED_CAST")
  internal val `lambda$_2025866985`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-2025866985, false) { composer: Composer, `$changed`: Int ->
        sourceInformation(composer, "C240@9751L13:Message.kt#vtv3rb")
        // Same run-or-skip rule as the Copy label: when $changed is 2 the composer may skip, and
        // then nothing inside is emitted.
        if (composer.shouldExecute((`$changed` and 3) != 2, `$changed` and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-2025866985, `$changed`, -1, "com.peldedex.zentetro.presentation.ui.features.chat.component.ComposableSingletons${'$'}MessageKt.lambda${'$'}-2025866985.<anonymous> (Message.kt:240)")
          }
          Text("Share")
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      } as Function2<Composer, Int, Unit>

  @Suppress("UNCHECKED_CAST")
  internal val `lambda$_968282774`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-968282774, false) { composer: Composer, `$changed`: Int ->
        sourceInformation(composer, "C260@10517L13:Message.kt#vtv3rb")
        if (composer.shouldExecute((`$changed` and 3) != 2, `$changed` and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-968282774, `$changed`, -1, "com.peldedex.zentetro.presentation.ui.features.chat.component.ComposableSingletons${'$'}MessageKt.lambda${'$'}-968282774.<anonymous> (Message.kt:260)")
          }
          // The label is a constant, so a skipped pass leaves the same text on screen.
          Text("Retry")
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      } as Function2<Composer, Int, Unit>

  @Suppress("UNCHECKED_CAST")
  internal val `lambda$_1747765331`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1747765331, false) { composer: Composer, `$changed`: Int ->
        sourceInformation(composer, "C262@10595L182:Message.kt#vtv3rb")
        if (composer.shouldExecute((`$changed` and 3) != 2, `$changed` and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(-1747765331, `$changed`, -1,
                "com.peldedex.zentetro.presentation.ui.features.chat.component.ComposableSingletons${'$'}MessageKt.lambda${'$'}-1747765331.<anonymous> (Message.kt:262)")
          }
          // Uses the same 20 dp size as the copy icon, so both icons line up at one size.
          PlatformIcon(AppIcons.replay, null, Modifier.size(20.dp))
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          // When skipped, the replay icon from the previous pass is kept in place.
          composer.skipToGroupEnd()
        }
      } as Function2<Composer, Int, Unit>
}
