/*
 * Holds a file-private constant chat id string, usable only within this file.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

private const val UNSAVED_CHAT_ID = "shared-note-chat"
