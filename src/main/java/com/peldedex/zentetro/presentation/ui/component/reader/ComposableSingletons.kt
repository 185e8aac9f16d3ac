/*
 * Builds one sample screen from shared composable lambdas: `lambda$-904062276` calls
 * CollapsingReaderScaffold with a fixed title, an empty back handler, and three other values here
 * as tabs, bottom bar and content. Those values call ReaderSegmentedControl and ReaderBottomBar
 * with fixed arguments.
 */
package com.peldedex.zentetro.presentation.ui.component.reader

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object `ComposableSingletons$CollapsingReaderScaffoldKt` {
    /**
     * selected is the constant 0 and onSelect does nothing, so this code never changes it.
     */
    internal val `lambda$773086949`: @Composable () -> Unit = {
            ReaderSegmentedControl(
                options = listOf("Summary", "Transcript"),
                selected = 0,
                onSelect = {},
            )
        }

    /**
     * Both lambdas passed here are declared further down; the body reads them only when invoked,
     * after the object has set every field.
     */
    internal val `lambda$345817220`: @Composable () -> Unit = {
            ReaderBottomBar(
                `lambda$-554534774`,
                end = `lambda$-1891084620`,
            )
        }

    /**
     * The scaffold's padding goes to an empty full-size Box.
     */
    internal val `lambda$865307672`: @Composable (PaddingValues) -> Unit = { paddingValues ->
            Box(Modifier.fillMaxSize().padding(paddingValues))
        }

    internal val `lambda$-904062276`: @Composable () -> Unit = {
            CollapsingReaderScaffold(
                title = "Weekly planning meeting",
                onBackClick = {},
                tabs = `lambda$773086949`,
                bottomBar = `lambda$345817220`,
                content = `lambda$865307672`,
            )
        }

    /**
     * Except the two used by `lambda$345817220`, these empty lambdas are referenced nowhere in
     * this file.
     */
    internal val `lambda$-1742769926`: @Composable RowScope.(Float) -> Unit = { Unit }

    internal val `lambda$-1767564542`: @Composable ColumnScope.() -> Unit = { Unit }

    internal val `lambda$1388889306`: @Composable () -> Unit = { Unit }

    internal val `lambda$-151321072`: @Composable () -> Unit = { Unit }

    internal val `lambda$883172175`: @Composable BoxScope.() -> Unit = { Unit }

    internal val `lambda$-554534774`: @Composable () -> Unit = { Unit }

    internal val `lambda$-1891084620`: @Composable RowScope.() -> Unit = { Unit }
}
