/*
 * Models where a question starts; each case has a fixed wire string, and Folder also carries the
 * folder's id and name.
 */
package com.peldedex.zentetro.domain.model.ask

/**
 * 问答入口 origin。
 *
 * - Home：首页入口
 * - Folder：文件夹作用域入口
 */
sealed interface AskOrigin {
    /** wire 值：home / folder。 */
    val wire: String

    data object Home : AskOrigin {
        override val wire: String = "home"
    }

    data class Folder(val folderId: Long, val name: String) : AskOrigin {
        /**
         * Every folder shares this wire value, so only folderId tells them apart.
         */
        override val wire: String = "folder"
    }
}
