package com.peldedex.zentetro.presentation.ui.features.transcript

/**
 * 顶栏文件夹标签的显示态——三档。
 *
 * - [Name]：显示单个文件夹名。
 * - [NameMore]：显示一个文件夹名 + 其余数量 `+N`。
 * - [AddFolder]：「+ 添加文件夹」占位。
 */
sealed interface FolderLabel {
    /** 单个文件夹。[name] 为该文件夹名。 */
    data class Name(val name: String) : FolderLabel

    /**
     * 多个文件夹。[name] = 显示的文件夹名；[more] = 其余文件夹数。
     */
    data class NameMore(val name: String, val more: Int) : FolderLabel

    /** 「+ 添加文件夹」占位。 */
    data object AddFolder : FolderLabel
}
