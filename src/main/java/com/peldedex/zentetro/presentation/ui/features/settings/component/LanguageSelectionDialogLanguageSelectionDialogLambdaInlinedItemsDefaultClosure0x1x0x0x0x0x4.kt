/*
 * Draws the row for the Language at a given index, marked selected when its code equals
 * selectedLanguageCode, then a divider, which follows every row including the last.
 */
package com.peldedex.zentetro.presentation.ui.features.settings.component

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.peldedex.zentetro.domain.model.Language

class LanguageSelectionDialogLanguageSelectionDialogLambdaInlinedItemsDefaultClosure0x1x0x0x0x0x4(
    private val items: List<Language>,
    private val selectedLanguageCode: String,
    private val onLanguageSelected: (String) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * remember keyed on the callback and the language keeps the same click lambda across
     * recompositions until either changes; a click passes language.code, not the Language.
     */
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // 1. 获取当前项
        val language = items[index]

        // 2. 计算当前项是否选中（内联计算）
        val isSelected = language.code == selectedLanguageCode

        // 3. 处理点击事件（适配实际函数签名）
        val onClick = remember(onLanguageSelected, language) { { onLanguageSelected(language.code) } }

        // 4. 渲染 LanguageItem 组件
        LanguageItem(
            language = language,
            isSelected = isSelected,
            onSelect = onClick
        )

        // 5. 渲染分隔线
        HorizontalDivider()
    }
}
