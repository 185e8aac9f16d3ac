/*
 * Renders a markdown table node as a bordered, rounded grid whose column widths come from measured
 * text. MarkdownTable splits the node into header and body cells, measures each cell's longest
 * word and full plain text to get per-column minimum and natural widths, and passes them with the
 * available width to tableColumnWidths. Every TableRow uses the same width list, so the columns
 * line up. The table scrolls horizontally only when those widths plus the divider widths exceed
 * the container.
 */
package com.peldedex.zentetro.presentation.ui.component.markdown.compose.elements

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.ui.component.markdown.compose.LocalMarkdownTypography
import com.peldedex.zentetro.presentation.ui.component.markdown.utils.buildMarkdownAnnotatedString
import com.peldedex.zentetro.presentation.ui.component.markdown.utils.markdownTableCells
import com.peldedex.zentetro.presentation.ui.component.markdown.utils.tableColumnWidths

import kotlin.math.max

import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.ast.getTextInNode

// 单元格内边距
private val CellPaddingH = 10.dp
private val CellPaddingV = 8.dp
// 单列最大宽度 320dp
private val MaxColumn = 320.dp

@Composable
internal fun MarkdownTable(content: String, node: ASTNode) {
  val cells = remember(node) { markdownTableCells(node) }
  // The header is placed at index 0, which is why the measuring loop picks the header style only
  // when rowIndex is 0.
  val allRows = remember(cells) { listOf(cells.header) + cells.rows }
  // Column count is the widest row, so shorter rows are drawn with empty trailing cells.
  val columns = allRows.maxOfOrNull { it.size } ?: 0
  // With no cells at all, nothing is drawn and the width lists are never built empty.
  if (columns == 0) return

  val body = LocalMarkdownTypography.current.text
  val headerStyle = body.copy(fontWeight = FontWeight.SemiBold)
  val measurer = rememberTextMeasurer()
  val density = LocalDensity.current
  val border = MaterialTheme.colorScheme.outlineVariant
  val shape = RoundedCornerShape(10.dp)

  BoxWithConstraints(Modifier.fillMaxWidth()) {
    val available = maxWidth
    val widths = remember(cells, body, available) {
      val pad = CellPaddingH * 2
      val mins = MutableList(columns) { 0f }
      val maxes = MutableList(columns) { 0f }
      allRows.forEachIndexed { rowIndex, row ->
        val style = if (rowIndex == 0) headerStyle else body
        row.forEachIndexed { col, cell ->
          val text = cell.plainText(content)
          // 最小宽度保证最长单词完整显示
          val longestWord = text.split(' ').filter { it.isNotEmpty() }.maxOfOrNull { textWidth(density, measurer, style, it) } ?: 0.dp
          // Example: a longest word of 40dp gives a minimum of 40 + 20 = 60dp, while a 400dp word
          // is capped to 320 + 20 = 340dp.
          mins[col] = max(mins[col], (minOf(longestWord, MaxColumn) + pad).value)
          // 算自然宽
          val natural = (minOf(textWidth(density, measurer, style, text), MaxColumn) + pad).value
          maxes[col] = max(maxes[col], natural)
        }
      }
      // 可用宽度扣除各列分隔线的宽度
      tableColumnWidths(mins, maxes, available - 1.dp * columns).map { it.dp }
    }

    // One dp is added per column for the dividers: widths 100, 120 and 80dp over three columns
    // total 303dp.
    val natural = widths.fold(0.dp) { acc, w -> acc + w } + 1.dp * columns
    // 仅当表格超出容器时才启用横向滚动
    val scrollModifier = if (natural > available) Modifier.horizontalScroll(rememberScrollState()) else Modifier

    Box(Modifier.fillMaxWidth().then(scrollModifier)) {
      // This works out to the larger of the natural and available widths, so the border spans the
      // container even when the columns are narrower than it.
      Column(
        Modifier.width(maxOf(natural, if (natural > available) natural else available))
          .clip(shape)
          .border(1.dp, border, shape)
      ) {
        // Dividers are drawn only before body rows, so there is none above the header or below the
        // last row.
        TableRow(content, cells.header, widths, headerStyle, header = true)
        cells.rows.forEach { row ->
          HorizontalDivider(color = border)
          TableRow(content, row, widths, body, header = false)
        }
      }
    }
  }
}

@Composable
private fun TableRow(content: String, row: List<ASTNode>, widths: List<Dp>, style: TextStyle, header: Boolean) {
  val border = MaterialTheme.colorScheme.outlineVariant
  val rowModifier = if (header) Modifier.background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)) else Modifier
  // The IntrinsicSize.Min height lets each fillMaxHeight divider stretch to the tallest cell in
  // the row.
  Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min).then(rowModifier)) {
    widths.forEachIndexed { col, width ->
      if (col > 0) VerticalDivider(Modifier.fillMaxHeight(), color = border)
      Box(Modifier.width(width).padding(horizontal = CellPaddingH, vertical = CellPaddingV)) {
        // A missing cell still keeps its sized box, so the columns stay aligned.
        row.getOrNull(col)?.let { cell ->
          val text = buildAnnotatedString {
            // The row style is pushed as the base span, so inline markdown styles layer on top of
            // it until pop.
            pushStyle(style.toSpanStyle())
            buildMarkdownAnnotatedString(
              builder = this,
              content = content,
              children = cell.trimmedChildren()
              )
              pop()
            }
          MarkdownText(text, style = style)
          }
        }
    }
  }
}

/**
 * Dropping the edge whitespace tokens keeps the rendered cell text from starting or ending with
 * spaces.
 */
private fun ASTNode.trimmedChildren(): List<ASTNode> = children
  .dropWhile { it.type == MarkdownTokenTypes.WHITE_SPACE }
  .dropLastWhile { it.type == MarkdownTokenTypes.WHITE_SPACE }

/**
 * Used only for measuring: emphasis and code markers are stripped, so "**ab**" is measured as
 * "ab", closer to how wide it renders.
 */
private fun ASTNode.plainText(content: String): String = getTextInNode(content).toString()
  .trim()
  .replace("**", "")
  .replace("__", "")
  .replace("`", "")

/**
 * The measured size is in pixels, and the density converts it to Dp so it can be compared with the
 * layout constraints.
 */
private fun textWidth(density: Density, measurer: TextMeasurer, style: TextStyle, value: String): Dp = with(density) {
  measurer.measure(value, style).size.width.toDp()
}
