/*
 * Draws a top bar with a fixed single-line row on top and an expandable title block below it that
 * shrinks pixel by pixel as the shared `TopAppBarState.heightOffset` moves toward its limit. The
 * expandable block measures itself and writes its full height back into that state as
 * `heightOffsetLimit`, so the nested-scroll behavior knows how far it can collapse. A custom
 * measure policy then reads `heightOffset` to decide how much of the block stays visible.
 * `collapsedFraction` drives the divider, the clearing of semantics, the masking of the small
 * title and two alpha ramps. A back button helper can also take over system back, and the previews
 * seed the state at both ends.
 */
package com.peldedex.zentetro.presentation.ui.component.largetitle

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.section.SectionDivider
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import kotlin.math.roundToInt
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.bottom_tab_home
import zentetro.composeapp.generated.resources.f7_search_notes
import zentetro.composeapp.generated.resources.nav_back
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview

/**
 * The collapsed row keeps at least this height even when it has no navigation icon, title or
 * actions, so the bar never shrinks below it.
 */
private val TopRowMinHeight = 48.dp
private val TitleTrailingMinSize = 44.dp

/**
 * 大标题顶栏(长页面用):上方是单行**折叠行**([navigationIcon] + 折叠标题 + [actions]),
 * 下方是**展开区**(标题 + 副标题 + [belowTitle])。
 *
 * 折叠按 [scrollBehavior] 的 `heightOffset` / `collapsedFraction` **逐像素驱动**,[scrollBehavior]
 * 需接入内容的嵌套滚动才能驱动它。展开区由 `clipToBounds` 裁切到**可见高度** = `完整高 + heightOffset`,
 * 内容随之上移并渐隐;完全折叠后展开区清除语义。折叠接近完成(fraction ≥ 0.99)或不渲染展开区时显示分隔线。
 *
 * @param title 大标题文字。
 * @param navigationIcon 折叠行左侧导航。
 * @param actions 折叠行右侧操作区(M3 `RowScope`)。
 * @param titleTrailing 大标题尾部(如页码 pill),与标题同行,最小 44dp 见方。
 * @param belowTitle 标题区下方内容。
 * @param collapsedTitle 折叠行标题,默认同 [title]。
 * @param expandedVisible 是否渲染展开区;false 时只剩折叠行和分隔线。
 * @param collapsedTitleStartFraction 折叠行标题的透明度从该 fraction(上限 0.99)起由 0 渐增到 1。
 * @param onTitleClick 展开态大标题点击,null=不可点。
 * @param topRowContent 折叠行完全自定义内容(替代折叠标题和 actions)。
 * @param maskTitle 大标题套 replayMask 遮挡;折叠行标题仅在开始显现后遮挡。
 * @param maxExpandedHeight 展开区测量高度上限;`Dp.Unspecified` = 不限。
 */
@Composable
fun LargeTitleTopBar(
    title: String,
    scrollBehavior: TopAppBarScrollBehavior,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    navigationIcon: (@Composable () -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    titleTrailing: (@Composable () -> Unit)? = null,
    belowTitle: (@Composable () -> Unit)? = null,
    collapsedTitle: String = title,
    topRowContent: (@Composable RowScope.() -> Unit)? = null,
    expandedVisible: Boolean = true,
    titleStyle: TextStyle = MaterialTheme.typography.headlineMedium,
    titleMaxLines: Int = 2,
    onTitleClick: (() -> Unit)? = null,
    collapsedTitleStartFraction: Float = 0f,
    maskTitle: Boolean = false,
    maxExpandedHeight: Dp = Dp.Unspecified,
) {
    // Reads of this state happen inside `derivedStateOf`, `graphicsLayer` and the measure policy,
    // so scrolling updates those phases instead of rebuilding the whole bar on every pixel.
    val barState = scrollBehavior.state

    // 折叠接近完成时显示分隔线。
    val showDivider by remember(barState) { derivedStateOf { barState.collapsedFraction >= 0.99f } }
    // 完全折叠后展开区清除语义。
    val fullyCollapsed by remember(barState) { derivedStateOf { barState.collapsedFraction >= 1f } }
    // 折叠行标题是否已开始显现(决定 maskTitle 是否作用于折叠行标题)。
    val collapsedTitleShowing by remember(collapsedTitleStartFraction) {
        derivedStateOf {
            // The onset is capped at 0.99 so the title can still appear; with a start of 1.0 it
            // shows once the fraction passes 0.99.
            val start = collapsedTitleStartFraction.coerceAtMost(0.99f)
            barState.collapsedFraction > start
        }
    }

    // The background covers both rows, including the part of the expanded block that is still
    // visible while it is being clipped.
    Column(modifier = modifier.background(MaterialTheme.colorScheme.background)) {
        // 折叠行
        Row(
            modifier = Modifier
                .heightIn(min = TopRowMinHeight)
                .padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            navigationIcon?.invoke()
            // When custom row content is given, `actions`, `collapsedTitle` and `maskTitle`'s
            // effect on the small title are all unused.
            if (topRowContent != null) {
                // 自定义折叠行内容,替代折叠标题和 actions
                topRowContent()
            } else {
                // 折叠行标题:随折叠渐显,不参与无障碍语义
                val midTitleDisplay = Modifier
                    .weight(1f)
                    .then(if (maskTitle && collapsedTitleShowing) Modifier.replayMask() else Modifier)
                    .padding(horizontal = 12.dp)
                    .graphicsLayer {
                        val onset = collapsedTitleStartFraction.coerceAtMost(0.99f)
                        // Alpha ramps linearly from the onset to full collapse; with onset 0.5 and
                        // fraction 0.75 this gives 0.25 / 0.5 = 0.5. The 0.99 cap keeps the
                        // divisor from reaching zero.
                        alpha = ((barState.collapsedFraction - onset) / (1f - onset)).coerceIn(0f, 1f)
                    }
                    .clearAndSetSemantics { }
                // The small title clears its semantics, so the only heading exposed is the large
                // title in the expanded block.
                Text(
                    text = collapsedTitle,
                    modifier = midTitleDisplay,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium,
                )
                // Because the title takes weight 1f, the actions are pushed to the trailing edge.
                actions()
            }
        }

        // 展开区(标题 + 副标题 + belowTitle):按 heightOffset 裁切可见高度并向上平移内容
        if (expandedVisible) {
            // The policy is recreated only when the cap or the state changes. `heightOffset` is
            // read at measure time, so scrolling re-measures through the same policy.
            val policy = remember(maxExpandedHeight, barState) {
                MeasurePolicy { measurables, constraints ->
                    val maxHeight =
                        if (maxExpandedHeight == Dp.Unspecified) Int.MAX_VALUE else maxExpandedHeight.roundToPx()
                    // A min height of 0 stops a parent minimum from stretching the block. Without
                    // a cap, the max is `Int.MAX_VALUE`, so the Column is measured at its natural
                    // full height.
                    val placeable = measurables.first().measure(constraints.copy(minHeight = 0, maxHeight = maxHeight))
                    val full = placeable.height
                    // 可见高 = 完整高 + heightOffset,内容上移 (完整高 - 可见高)
                    val visible = (full + barState.heightOffset).roundToInt().coerceIn(0, full)
                    layout(placeable.width, visible) { placeable.placeRelative(0, visible - full) }
                }
            }
            // Alpha is 1 − 1.5 × fraction. At a fraction of 0.4 it is 0.4, and it reaches 0 at
            // 2/3, before the block is fully clipped. Once fully collapsed, the Column drops its
            // semantics so hidden text is not read.
            Layout(
                content = {
                    Column(
                        modifier = Modifier
                            .then(if (fullyCollapsed) Modifier.clearAndSetSemantics { } else Modifier)
                            .onSizeChanged { size ->
                                // 展开区完整高作为 heightOffset 下限,并把当前 offset 钳进范围
                                val h = -size.height.toFloat()
                                // A limit of minus the full height makes `collapsedFraction`
                                // (offset / limit) reach exactly 1 when the block is fully hidden.
                                barState.heightOffsetLimit = h
                                // If the block shrinks, for example when a subtitle is removed, an
                                // offset beyond the new limit is pulled back: with a limit going
                                // from -200 to -150, an offset of -180 becomes -150.
                                if (barState.heightOffset < h) barState.heightOffset = h
                            }
                            .graphicsLayer {
                                // 折叠到 2/3 时完全透明
                                alpha = (1f - barState.collapsedFraction.coerceIn(0f, 1f) * 1.5f).coerceIn(0f, 1f)
                            },
                    ) {
                Row(
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // This is the bar's only heading. The mask always applies here, unlike the
                    // small title, and the title becomes clickable only when a callback is passed.
                    Text(
                        text = title,
                        modifier = Modifier
                            .weight(1f)
                            .then(if (maskTitle) Modifier.replayMask() else Modifier)
                            .then(if (onTitleClick != null) Modifier.clickable(onClick = onTitleClick) else Modifier)
                            .semantics { heading() },
                        style = titleStyle,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = titleMaxLines,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The trailing slot sits on the title row, and the title's weight gives it
                    // only the space it needs.
                    if (titleTrailing != null) {
                        // 尾部槽位最小 44dp 见方,内容居中
                        Box(
                            modifier = Modifier.heightIn(min = TitleTrailingMinSize).widthIn(min = TitleTrailingMinSize),
                            contentAlignment = Alignment.Center,
                        ) { titleTrailing() }
                    }
                }
                // A null subtitle adds nothing, so the block's full height and the collapse
                // distance both shrink.
                if (subtitle != null) {
                    Text(
                        text = subtitle,
                        modifier = Modifier.padding(horizontal = 16.dp),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
                if (belowTitle != null) {
                    // `belowTitle` gets extra vertical padding, and that padding counts toward the
                    // full height the block reports.
                    Box(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        contentAlignment = Alignment.TopStart,
                    ) { belowTitle() }
                }
            }
                },
                modifier = Modifier.clipToBounds(),
                measurePolicy = policy,
            )
        }

        // 折叠接近完成或不渲染展开区时显示分隔线
        if (showDivider || !expandedVisible) SectionDivider()
    }
}

/** 大标题顶栏的返回按钮;[handleSystemBack] 为 true 时同时拦截系统返回并调用 [onClick]。 */
@Composable
fun LargeTitleBackButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    handleSystemBack: Boolean = true,
) {
    // Tapping the icon calls the same `onClick` as the system back handler below.
    IconButton(onClick = onClick, modifier = modifier) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(Res.string.nav_back),
        )
    }
    if (handleSystemBack) {
        // The lambda is remembered per `onClick`, so the handler gets a stable callback that is
        // only replaced when the caller's `onClick` changes.
        val onSystemBack = remember(onClick) { { onClick() } }
        // The handler stays enabled for as long as this button is composed with `handleSystemBack`
        // true.
        BackHandler(enabled = true, onBack = onSystemBack)
    }
}

/** The previews' trailing slot: a page pill beside the large title. */
@Composable
private fun ListRowTrailingSlotPreviews() {
    // A fixed label styled like a small pill, used to show how the trailing slot lines up with the
    // title.
    Text(
        text = "1/3",
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier
            .background(MaterialTheme.colorScheme.surfaceVariant, MaterialTheme.shapes.small)
            .padding(horizontal = 8.dp, vertical = 2.dp),
    )
}

/**
 * The limit of -10000 gives a fraction of 1 when collapsed and 0 when expanded. Once the block
 * lays out, `onSizeChanged` replaces the limit with its real height and clamps the -10000 offset
 * up to it, so the collapsed preview stays fully collapsed.
 */
@Composable
private fun LargeTitlePreviewContent(collapsed: Boolean) {
    // collapsedFraction = heightOffset / heightOffsetLimit:折叠取 1,展开取 0。
    val scrollState = rememberTopAppBarState(
        initialHeightOffsetLimit = -10_000f,
        initialHeightOffset = if (collapsed) -10_000f else 0f,
    )
    // The behavior is not connected to any scrolling content here, so the bar stays at the seeded
    // offset.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(scrollState)
    ZenteTroTheme(darkTheme = null) {
        // The preview uses title, trailing pill and subtitle together, so all three rows show up
        // in the expanded block.
        LargeTitleTopBar(
            scrollBehavior = scrollBehavior,
            title = stringResource(Res.string.bottom_tab_home),
            // 大标题尾部与标题同行(如页码 pill)
            titleTrailing = {
                ListRowTrailingSlotPreviews()
            },
            subtitle = stringResource(Res.string.f7_search_notes),
        )
    }
}

/**
 * Shows the fully expanded state, with an offset of 0.
 */
@Preview
@Composable
private fun LargeTitleTopBarExpandedPreview() = LargeTitlePreviewContent(collapsed = false)

/**
 * Shows the fully collapsed state, with the divider visible and the small title at full alpha.
 */
@Preview
@Composable
private fun LargeTitleTopBarCollapsedPreview() = LargeTitlePreviewContent(collapsed = true)
