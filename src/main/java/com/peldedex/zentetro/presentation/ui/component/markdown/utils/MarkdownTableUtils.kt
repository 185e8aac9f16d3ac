package com.peldedex.zentetro.presentation.ui.component.markdown.utils

import androidx.compose.ui.unit.Dp
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.flavours.gfm.GFMElementTypes
import org.intellij.markdown.flavours.gfm.GFMTokenTypes

/** The cells of a GFM table: the header row and the body rows, each a list of CELL nodes. */
class MarkdownTableCells(
    val header: List<ASTNode>,
    val rows: List<List<ASTNode>>,
)

/** Splits a GFM TABLE node into its header and body cells. */
fun markdownTableCells(table: ASTNode): MarkdownTableCells {
    /**
     * Only CELL tokens are kept, so pipes and padding between cells are dropped.
     */
    fun cellsOf(row: ASTNode) = row.children.filter { it.type == GFMTokenTypes.CELL }
    /**
     * A table without a header row gets an empty header list rather than failing.
     */
    val header = table.children.firstOrNull { it.type == GFMElementTypes.HEADER }?.let(::cellsOf).orEmpty()
    val rows = table.children.filter { it.type == GFMElementTypes.ROW }.map(::cellsOf)
    return MarkdownTableCells(header, rows)
}

/**
 * Column widths (in dp) for a table [available] wide: every column at its natural width when all
 * fit; otherwise each gets its minimum plus a share of the space left, in proportion to how much
 * it wants beyond its minimum. When even the minimums do not fit they are kept (the table then
 * scrolls).
 */
fun tableColumnWidths(mins: List<Float>, maxes: List<Float>, available: Dp): List<Float> {
    val room = available.value
    val maxSum = maxes.sum()
    // mins and maxes must be the same length, because maxes is indexed by mins' indices.
    if (maxSum <= room) return maxes
    val minSum = mins.sum()
    if (minSum >= room) return mins
    // Example: mins [40, 60], maxes [100, 200], room 200. The wants are [60, 140] and the spare is
    // 100, giving [70, 130].
    val wants = mins.indices.map { (maxes[it] - mins[it]).coerceAtLeast(0f) }
    val wantSum = wants.sum()
    // This avoids dividing by zero when no column wants more than its minimum.
    if (wantSum == 0f) return mins
    val spare = room - minSum
    return mins.indices.map { mins[it] + spare * wants[it] / wantSum }
}
