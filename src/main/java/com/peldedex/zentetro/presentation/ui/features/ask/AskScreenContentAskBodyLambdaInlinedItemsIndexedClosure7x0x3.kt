/*
 * Renders one row of a lazy message list, chosen by index. The instance holds the message list,
 * the current screen state and the event callback, and Compose calls invoke with each row's scope
 * and index. Non-user rows get five callback objects built from other closure classes. Each is
 * cached with remember, so recomposition reuses it while its keys stay equal.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.peldedex.zentetro.domain.model.ask.AskMessageRole
import com.peldedex.zentetro.presentation.ui.features.ask.component.AskAnswerBlock
import com.peldedex.zentetro.presentation.ui.features.ask.component.AskUserBubble

// Item content for the indexed message list: user messages render as a bubble,
// everything else as an answer block with remembered callbacks.
class AskScreenContentAskBodyLambdaInlinedItemsIndexedClosure7x0x3(
    private val items: List<AskMessageUi>,
    private val state: AskContract.State,
    private val onEvent: (AskContract.Event) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items[index] throws when index is outside 0 until items.size, so the lazy list's item
        // count must come from this same list.
        val m = items[index]
        if (m.role == AskMessageRole.USER) {
            AskUserBubble(m.text)
        } else {
            val showThumbs = state.showThumbs
            val onFeedback = remember(onEvent, m) { AskScreenContentAskBodyClosure4x1x5x1x1(onEvent, m) }
            // This callback is keyed on onEvent alone because it captures no message, while the
            // other four also key on m, so a changed message gives them new instances.
            val onSecond = remember(onEvent) { AskScreenContentAskBodyClosure4x1x5x2x1(onEvent) }
            val onThird = remember(onEvent, m) { AskScreenContentAskBodyClosure4x1x5x3x1(onEvent, m) }
            val onFourth = remember(onEvent, m) { AskScreenContentAskBodyClosure4x1x5x4x1(onEvent, m) }
            val onFifth = remember(onEvent, m) { AskScreenContentAskBodyClosure4x1x5x5x1(onEvent, m) }
            AskAnswerBlock(
                m,
                showThumbs,
                onFeedback,
                onSecond,
                onThird,
                onFourth,
                onFifth,
            )
        }
    }
}
