/*
 * A closed set of folder outcome messages; each case carries only the values its text needs.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

sealed interface FolderMessage {
    data class Added(val folderName: String) : FolderMessage
    data class AddedMany(val count: Int, val folderName: String) : FolderMessage
    data object Updated : FolderMessage
    data object Error   : FolderMessage
}
