/*
 * Pairs a menu action identifier with a destructive flag, false by default.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

data class NoteMenuItem(val id: NoteMenuItemId, val destructive: Boolean = false)
