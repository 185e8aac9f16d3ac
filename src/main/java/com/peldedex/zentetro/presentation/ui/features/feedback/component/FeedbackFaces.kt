/*
 * Draws a single-choice row of rating faces, one cell per FeedbackRating in enum order, each a
 * Canvas face above a localized label. FeedbackFaces decides per cell whether it is selected,
 * picks a tint and fill from moodColor or the theme's neutral color, and passes them to drawFace,
 * which scales fixed 40-unit coordinates to the canvas. Selection is not kept here: a tap only
 * calls onSelect, so the caller must pass the chosen rating back as selected for the highlight to
 * move.
 */
package com.peldedex.zentetro.presentation.ui.features.feedback.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldedex.zentetro.domain.model.feedback.FeedbackRating

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.feedback_rating_awful
import zentetro.composeapp.generated.resources.feedback_rating_bad
import zentetro.composeapp.generated.resources.feedback_rating_good
import zentetro.composeapp.generated.resources.feedback_rating_great
import zentetro.composeapp.generated.resources.feedback_rating_okay

import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * The when has no else branch, so a new rating will not compile until it gets its own label
 * resource here, in moodColor and in drawFace.
 */
fun FeedbackRating.labelRes(): StringResource = when (this) {
    FeedbackRating.AWFUL -> Res.string.feedback_rating_awful
    FeedbackRating.BAD -> Res.string.feedback_rating_bad
    FeedbackRating.OKAY -> Res.string.feedback_rating_okay
    FeedbackRating.GOOD -> Res.string.feedback_rating_good
    FeedbackRating.GREAT -> Res.string.feedback_rating_great
}

/** 기분별 색. 어두운 테마에서는 더 밝은 색을 쓴다. */
fun FeedbackRating.moodColor(darkTheme: Boolean): Color = when (this) {
    FeedbackRating.AWFUL -> if (darkTheme) Color(0xFFEF5350) else Color(0xFFC62828)
    FeedbackRating.BAD -> if (darkTheme) Color(0xFFFF8A50) else Color(0xFFD84315)
    FeedbackRating.OKAY -> if (darkTheme) Color(0xFFFFCA28) else Color(0xFF9A6700)
    FeedbackRating.GOOD -> if (darkTheme) Color(0xFF9CCC65) else Color(0xFF558B2F)
    FeedbackRating.GREAT -> if (darkTheme) Color(0xFF66BB6A) else Color(0xFF2E7D32)
}

@Composable
fun FeedbackFaces(
    selected: FeedbackRating?,
    enabled: Boolean,
    onSelect: (FeedbackRating) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Dark mode is inferred from the scheme's background luminance rather than the system setting.
    // A black background (luminance 0) gives the brighter palette, and a white one (luminance 1)
    // gives the darker one.
    val darkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f
    Row(
        modifier = modifier
            .fillMaxWidth()
            .selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Cells appear left to right in enum declaration order. When selected is null, no cell is
        // highlighted.
        for (rating in FeedbackRating.entries) {
            val isSelected = rating == selected
            val mood = rating.moodColor(darkTheme)
            // 선택 항목은 기분 색, 미선택 항목은 중립색으로 표시
            val tint = if (isSelected) mood else MaterialTheme.colorScheme.onSurfaceVariant
            // Unselected cells get Transparent, which drawFace checks to skip painting the
            // background disc.
            val fill = if (isSelected) mood.copy(alpha = 0.18f) else Color.Transparent
            // weight(1f) gives every cell an equal share of the row. Clipping before selectable
            // keeps the ripple inside the rounded shape, and padding after it keeps the padded
            // area clickable. With enabled false, taps are ignored but the current selection is
            // still drawn.
            val cellModifier = Modifier
                .weight(1f)
                .heightIn(min = 68.dp)
                .clip(RoundedCornerShape(12.dp))
                .selectable(
                    selected = isSelected,
                    enabled = enabled,
                    role = Role.RadioButton,
                    onClick = { onSelect(rating) },
                )
                .padding(vertical = 6.dp)
            Column(
                modifier = cellModifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // 선택된 얼굴은 조금 더 크게 그린다
                Canvas(modifier = Modifier.size(if (isSelected) 46.dp else 42.dp)) {
                    // drawFace scales everything from the canvas size, so the larger selected
                    // canvas enlarges the whole face, including stroke width.
                    drawFace(rating, tint, fill)
                }
                Spacer(Modifier.height(4.dp))
                // Labels stay on one line and are ellipsized, so long translations are cut off in
                // narrow cells.
                Text(
                    text = stringResource(rating.labelRes()),
                    color = tint,
                    style = MaterialTheme.typography.labelMedium.copy(fontSize = 12.sp),
                    fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}

/** 40×40 뷰포트 기준 좌표로 얼굴을 그리며, c(x, y)는 이를 캔버스 픽셀 좌표로 변환한다. */
private fun DrawScope.drawFace(rating: FeedbackRating, tint: Color, fill: Color) {
    // One unit is a fortieth of the smaller side. For example, a 92 px canvas gives u = 2.3, so
    // the ring radius is 39.1 px and the stroke is 4.6 px.
    val u = size.minDimension / 40f
    fun c(x: Float, y: Float) = Offset(x * u, y * u)
    val line = Stroke(width = 2f * u, cap = StrokeCap.Round, join = StrokeJoin.Round)
    // 선택 시 기분 색을 옅게 채운 얼굴 배경
    if (fill != Color.Transparent) drawCircle(fill, radius = 17f * u, center = c(20f, 20f))
    // A radius of 17 plus half the 2-unit stroke reaches 18 units, which stays inside the 20-unit
    // half-width.
    drawCircle(tint, radius = 17f * u, center = c(20f, 20f), style = line)
    // 눈
    drawCircle(tint, radius = 1.9f * u, center = c(14.5f, 16.5f))
    drawCircle(tint, radius = 1.9f * u, center = c(25.5f, 16.5f))
    // 입 (기분별)
    val mouth = Path()
    // A quadratic control point above the end points bends the mouth into a frown, one below gives
    // a smile, and OKAY is a straight line. The bend grows from BAD (4 units) to AWFUL (7), and
    // from GOOD (5) to GREAT (9.5).
    when (rating) {
        FeedbackRating.AWFUL -> { mouth.moveTo(13f * u, 30f * u); mouth.quadraticTo(20f * u, 23f * u, 27f * u, 30f * u) }
        FeedbackRating.BAD -> { mouth.moveTo(14f * u, 29.5f * u); mouth.quadraticTo(20f * u, 25.5f * u, 26f * u, 29.5f * u) }
        FeedbackRating.OKAY -> { mouth.moveTo(14f * u, 27.5f * u); mouth.lineTo(26f * u, 27.5f * u) }
        FeedbackRating.GOOD -> { mouth.moveTo(14f * u, 25.5f * u); mouth.quadraticTo(20f * u, 30.5f * u, 26f * u, 25.5f * u) }
        // Closing the path adds a straight top edge between the mouth corners, forming an
        // open-mouth shape.
        FeedbackRating.GREAT -> { mouth.moveTo(12f * u, 24.5f * u); mouth.quadraticTo(20f * u, 34f * u, 28f * u, 24.5f * u); mouth.close() }
    }
    // Only GREAT is filled. It is then stroked too, so its edges get the same rounded width as the
    // other mouths.
    if (rating == FeedbackRating.GREAT) drawPath(mouth, tint, style = Fill)
    drawPath(mouth, tint, style = line)
}
