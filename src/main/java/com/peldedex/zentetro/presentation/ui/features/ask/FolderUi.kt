/*
 * Holds one folder row for the UI (id, display name and note count), compared by value as a data
 * class.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

data class FolderUi(val id: Long, val name: String, val noteCount: Int)
