package com.peldedex.zentetro.presentation.ui.component.platform

/**
 * iOS 菜单样式。
 *
 * - [PullDown]：下拉菜单。
 * - [ActionSheet]：底部操作表。
 * - [Material]：Compose Material3 下拉菜单。
 */
enum class IosMenuStyle {
    PullDown,
    /**
     * Shown from the bottom of the screen rather than anchored near the trigger.
     */
    ActionSheet,
    Material,
}
