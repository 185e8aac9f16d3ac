package com.peldedex.zentetro.presentation.ui.component.reader

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.style.TextOverflow
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.back

/**
 * Reader layout: a large top bar with [title] and back that collapses into one line as the content
 * scrolls, [tabs] under it, [bottomBar] at the bottom and [content] in between.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CollapsingReaderScaffold(
    title: String,
    onBackClick: () -> Unit,
    tabs: @Composable () -> Unit,
    bottomBar: @Composable () -> Unit,
    content: @Composable (PaddingValues) -> Unit,
) {
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()
    val backLabel = stringResource(Res.string.back)
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            Column {
                LargeTopAppBar(
                    title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                    // The icon lambda captures backLabel, so the compose compiler keeps it out of
                    // ComposableSingletons$CollapsingReaderScaffoldKt, which this package writes out.
                    navigationIcon = { IconButton(onClick = onBackClick) { PlatformIcon(AppIcons.Back, contentDescription = backLabel) } },
                    scrollBehavior = scrollBehavior,
                )
                tabs()
            }
        },
        bottomBar = bottomBar,
        content = content,
    )
}
