/*
 * Holds one stored composable lambda that shows PinnedSuggestedQuestions with a click handler that
 * ignores both of its string arguments. It follows the same path as the other stored lambdas: ask
 * the composer whether to run, emit between optional trace markers, or else skip to the group end.
 */
package com.peldedex.zentetro.presentation.ui.features.chat.component

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

public object `ComposableSingletons$PinnedSuggestedQuestionsKt` {
  @Suppress("UNCHECKED_CAST")
  internal val `lambda$1420606780`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1420606780, false) { composer: Composer, `$changed`: Int ->
        sourceInformation(composer, "C65@2574L11,65@2529L57:PinnedSuggestedQuestions.kt#vtv3rb")
        if (composer.shouldExecute((`$changed` and 3) != 2, `$changed` and 1)) {
          if (isTraceInProgress()) {
            traceEventStart(1420606780, `$changed`, -1,
                "com.peldedex.zentetro.presentation.ui.features.chat.component.ComposableSingletons${'$'}PinnedSuggestedQuestionsKt.lambda${'$'}1420606780.<anonymous> (PinnedSuggestedQuestions.kt:65)")
          }
          // No-op question click handler
          val onQuestionClick = remember { { _: String, _: String -> } }
          // Because remember returns the same handler on each recomposition, the argument passed
          // here does not change from one pass to the next.
          PinnedSuggestedQuestions(onQuestionClick)
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          // Skipping leaves the previously emitted PinnedSuggestedQuestions in place.
          composer.skipToGroupEnd()
        }
      } as Function2<Composer, Int, Unit>
}
