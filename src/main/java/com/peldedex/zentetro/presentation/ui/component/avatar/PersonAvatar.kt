/*
 * Draws circular Compose avatars for people and speakers. The fill is `colorScheme.primary` for
 * SELF. For other kinds, a trimmed, lowercased key is FNV-1a hashed into one of eleven theme
 * colour slots. Inside the circle goes a speaker number, name initials or a generic person icon,
 * and `readableOn` picks its colour by WCAG contrast against the fill. `AvatarStack` lays the
 * first few people out as overlapping avatars, each with a ring in the background colour.
 */
package com.peldedex.zentetro.presentation.ui.component.avatar

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.theme.LocalCustomColors
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.speaker_unnamed_cd

import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview

/** 两色之间的 WCAG 对比度（按相对亮度计算）。 */
internal fun contrastRatio(a: Color, b: Color): Float {
    // Relative luminance lies in 0..1, so the result lies in 1..21. For white against black it is
    // (1 + 0.05) / (0 + 0.05) = 21, and two equal colours give 1.
    val la = a.luminance()
    val lb = b.luminance()
    val hi = maxOf(la, lb)
    val lo = minOf(la, lb)
    return (hi + 0.05f) / (lo + 0.05f)
}

/** 在 [fill] 上给出对比度更高的前景；平局取 [first]。 */
internal fun readableOn(fill: Color, first: Color, second: Color): Color =
    if (contrastRatio(fill, first) >= contrastRatio(fill, second)) first else second

/**
 * FNV-1a 32 位哈希：固定常量、无版本相关性。**刻意不用 `String.hashCode()`**——其值是 JVM/JS
 * 内部实现细节、可不经通知演进且无跨目标一致性，会让人物头像冷不丁换色。
 */
private const val FNV_OFFSET_BASIS = 0x811C9DC5.toInt() // 2166136261（负数的 Int 补码）
private const val FNV_PRIME = 0x01000193               // 16777619

/**
 * Hashes the UTF-8 bytes rather than UTF-16 chars, so a key gives the same value on every target.
 * Each byte is masked with 0xFF because Kotlin's Byte is signed, and 0xE5 would otherwise enter as
 * -27. The multiply wraps within 32 bits, as FNV needs. An empty key returns the offset basis
 * unchanged.
 */
internal fun fnv1a32(key: String): Int {
    var hash = FNV_OFFSET_BASIS
    for (byte in key.encodeToByteArray()) {
        hash = hash xor (byte.toInt() and 0xFF)
        hash *= FNV_PRIME
    }
    return hash
}

/**
 * 人物/说话人头像的 utilities。
 *
 * - [avatarColorIndex]：同名**确定**哈希到固定色槽，跨重启/版本稳定。
 * - [avatarInitials]：人物名取首字母（拉丁名→前两词首字母大写；CJK 名→首字）。
 * - [PersonAvatar] + [AvatarKind]：人物头像 / 自我 / 未命名说话人。
 */

/**
 * 固定**调色板色槽**：复用设计系统 CustomColors 的 11 个命名色槽作头像底色，
 * 同名循环取同一色槽；CustomColors 变化时重建。
 */
@Composable
fun avatarPalette(): List<Color> {
    // Keyed on the CustomColors instance, so the list is rebuilt only when that instance changes.
    // The list order defines the slot indices, so reordering it recolours every existing name.
    val custom = LocalCustomColors.current
    return remember(custom) {
        listOf(
            custom.blue,
            custom.lightBlue,
            custom.green,
            custom.amber,
            custom.teal,
            custom.cyan,
            custom.purple,
            custom.magenta,
            custom.lime,
            custom.peach,
            custom.indigo,
        )
    }
}

/**
 * 同名 → 固定色槽下标（确定性）。
 * key 归一化：trim + 小写（同名大小写轻微差异仍同色，避免"Alice"与"alice"闪色）。
 */
internal fun avatarColorIndex(key: String, paletteSize: Int): Int {
    // A zero size would make the modulo below divide by zero, so it is rejected up front.
    require(paletteSize > 0) { "paletteSize must be positive" }
    val normalizedKey = key.trim().lowercase()
    // nonNegativeHash：转 Long 后掩 32 位再取模，保证下标 ∈ [0, paletteSize)。
    val hash = fnv1a32(normalizedKey).toLong() and 0xFFFFFFFFL
    // Example: an Int hash of -1 becomes 4294967295 after masking, and 4294967295 % 11 = 3, which
    // selects `amber`. "  Alice " and "alice" both normalise to "alice" and land on the same slot.
    return (hash % paletteSize).toInt()
}

/**
 * 提取 "说话人 N" 形式 label 末尾的说话人号（1–3 位数字）。
 * 不以数字结尾的 label（真人名）→ null。
 */
internal fun unnamedSpeakerNumber(label: String): String? =
    Regex("""(\d{1,3})\s*$""").find(label.trim())?.groupValues?.get(1)

/**
 * 头像首字母（utilities，不依赖设计 token）：
 * - 空/纯空白 → ""（调用方回退通用人物图标）。
 * - 首词以 CJK（中日韩）字符开头 → 取该首字（中文名择首字）。
 * - 其余 → 空白分词，取 `第一词首字 + 第二词首字` 大写（"Ann Berg"→"AB"）；
 *   无第二词时只取首词首字大写（"Alice"→"A"）。
 */
fun avatarInitials(name: String): String {
    val trimmed = name.trim()
    // Trimming first and filtering empties means "  ann   berg lee " splits into three words. The
    // result is "AB", and words after the second are ignored.
    val words = trimmed.split(Regex("\\s+")).filter { it.isNotEmpty() }
    if (words.isEmpty()) return ""

    val first = firstCodePoint(words.first())
    // CJK initials are returned as a single character without uppercasing, so "张三" gives "张".
    if (isCjk(first)) return first

    // A missing second word yields "" through `orEmpty`, which leaves only the first initial.
    val second = words.getOrNull(1)?.let(::firstCodePoint).orEmpty()
    return (if (second.isEmpty()) first else first + second).uppercase()
}

/** 取字符串首个完整码位（处理 UTF-16 代理对，避免把高代理项拆出来当首字母）。 */
private fun firstCodePoint(s: String): String {
    val first = s.firstOrNull() ?: return ""
    // A lone high surrogate at the end of a one-char word is returned as that single char.
    return if (first.isHighSurrogate() && s.length > 1) s.substring(0, 2) else first.toString()
}

private fun isCjk(text: String): Boolean {
    // Only the first UTF-16 unit is tested. A supplementary-plane ideograph therefore starts with
    // a surrogate, fails every range and takes the Latin branch.
    val ch = text.firstOrNull() ?: return false
    return ch in '\u3040'..'\u30FF' ||  // 日文假名
        ch in '\u3400'..'\u9FFF' ||     // 中日韩统一表意（含扩展 A）
        ch in '\uAC00'..'\uD7AF'        // 韩文音节
}

/**
 * 人物头像。
 *
 * - [AvatarKind.PERSON]：实心圈 + 名首字母，色槽由 [colorKey] 哈希定（同名同色）。
 * - [AvatarKind.SELF]：圈色用 `colorScheme.primary`，首字母用 `onPrimary`。
 * - [AvatarKind.UNNAMED]：实心圈（色槽同 PERSON）；label 为 "说话人 N" 形式时圈内显示该号，
 *   否则显示通用人物图标。a11y label = 本地化"未命名说话人"。
 *
 * @param modifier 调用方传入的装饰/布局 modifier；头像整体会额外加上 [replayMask]。
 * @param size 圈尺寸，默认 24dp。
 * @param colorKey 染色 hash 用 key，**默认 [name]**；显示仍用 [name]。
 */
@Composable
fun PersonAvatar(
    name: String,
    kind: AvatarKind,
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
    colorKey: String = name,
) {
    val scheme = MaterialTheme.colorScheme
    val palette = avatarPalette()
    // SELF never reads the palette. PERSON and UNNAMED hash `colorKey`, so a caller can keep a
    // colour stable while the displayed `name` changes.
    val background = when (kind) {
        AvatarKind.SELF -> scheme.primary
        AvatarKind.PERSON -> palette[avatarColorIndex(colorKey, palette.size)]
        // 未命名同样按 colorKey 取色槽。
        AvatarKind.UNNAMED -> palette[avatarColorIndex(colorKey, palette.size)]
    }

    // Unnamed speakers are announced by the localised label rather than by their raw "Speaker N"
    // text.
    val action = if (kind == AvatarKind.UNNAMED) {
        stringResource(Res.string.speaker_unnamed_cd)
    } else {
        name
    }
    // The glyph height is 42% of the diameter: 24dp gives 10.08sp. The number is reused as sp, so
    // the text follows the user's font scale while the circle does not.
    val fontSize = (size.value * 0.42f).sp
    // 行高取字号并裁掉上下行距留白，使字形中心与圆心重合
    val textStyle = LocalTextStyle.current.copy(
        lineHeight = fontSize,
        lineHeightStyle = LineHeightStyle(
            alignment = LineHeightStyle.Alignment.Center,
            trim = LineHeightStyle.Trim.Both,
        ),
    )
    // The caller's modifier comes first, then size and clip. The clip comes before the background,
    // so the fill is drawn as a circle. Semantics sit on the whole circle, which is why the inner
    // Text and icon clear theirs.
    val semanticsModifier = modifier.replayMask()
        .size(size)
        .clip(CircleShape)
        .background(background)
        // a11y：整圈语义（contentDescription 为名字或本地化的"未命名说话人"）。
        .semantics { contentDescription = action }

    Box(modifier = semanticsModifier, contentAlignment = Alignment.Center) {
        // 未命名说话人携带“说话人 N”序号 → 圈内显示该数字，而非通用人物图标。无序号则维持图标
        val unnamedNumber = if (kind == AvatarKind.UNNAMED) unnamedSpeakerNumber(name) else null
        // Only UNNAMED can reach this branch. An UNNAMED label without a trailing number skips the
        // initials branch as well and falls through to the icon.
        if (unnamedNumber != null) {
            Text(
                text = unnamedNumber,
                modifier = Modifier.clearAndSetSemantics {},
                color = readableOn(background, scheme.onSurface, scheme.surface),
                fontSize = fontSize,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                style = textStyle,
            )
        } else if (kind != AvatarKind.UNNAMED && avatarInitials(name).isNotEmpty()) {
            // Primary is paired with its designated on-colour. Palette fills choose whichever of
            // onSurface and surface contrasts more, and ties go to onSurface.
            val fg = if (kind == AvatarKind.SELF) scheme.onPrimary else readableOn(background, scheme.onSurface, scheme.surface)
            Text(
                text = avatarInitials(name),
                modifier = Modifier.clearAndSetSemantics {},
                color = fg,
                fontSize = fontSize,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                style = textStyle,
            )
        } else {
            // The icon is drawn at 62% of the circle, so 24dp gives about 14.9dp. Its description
            // is null because the Box already carries one.
            PlatformIcon(
                icon = AppIcons.personRounded,
                contentDescription = null,
                modifier = Modifier.size(size.times(0.62f)),
                tint = readableOn(background, scheme.onSurface, scheme.surface),
            )
        }
    }
}

/**
 * 头像簇（面孔堆叠）：按顺序最多显示 [max] 张 [PersonAvatar]，其余不显示。
 * 每张头像带一圈 `colorScheme.background` 色的描边，重叠时作分隔界。
 *
 * @param people 要显示的人物。
 * @param max 最多显示张数（默认 2）。
 * @param overlap 相邻头像重叠量（默认 8dp，用 `Arrangement.spacedBy(-overlap)` 实现）。
 * @param size 单张头像尺寸（默认 24dp）。
 */
@Composable
fun AvatarStack(
    people: List<AvatarPerson>,
    modifier: Modifier = Modifier,
    max: Int = 2,
    overlap: Dp = 8.dp,
    size: Dp = 24.dp,
) {
    // The ring uses the screen background so overlapping circles appear cut apart. Later children
    // in the Row are drawn over earlier ones.
    val ring = MaterialTheme.colorScheme.background
    // A `max` larger than the list shows everyone, 0 shows nothing, and a negative value makes
    // `take` throw.
    val shown = people.take(max)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(-overlap),
        verticalAlignment = Alignment.Top,
    ) {
        // `colorKey` is not passed, so each person's colour comes from their name.
        shown.forEach { person ->
            PersonAvatar(
                name = person.name,
                kind = person.kind,
                modifier = Modifier.border(1.5.dp, ring, CircleShape),
                size = size,
            )
        }
    }
}

/**
 * Covers a Latin initial, a CJK initial, SELF, and an UNNAMED with an empty label, which falls
 * back to the icon.
 */
@Preview
@Composable
private fun PersonAvatarPreview() {
    ZenteTroTheme(null) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            PersonAvatar(name = "Alice", kind = AvatarKind.PERSON)
            PersonAvatar(name = "张三", kind = AvatarKind.PERSON)
            PersonAvatar(name = "我", kind = AvatarKind.SELF)
            PersonAvatar(name = "", kind = AvatarKind.UNNAMED)
        }
    }
}
