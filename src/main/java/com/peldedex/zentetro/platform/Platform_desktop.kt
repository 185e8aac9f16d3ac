package com.peldedex.zentetro.platform

import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

actual fun getPlatform(): Platform = JVMPlatform()

actual val isDebug: Boolean
    get() = true

/**
 * On desktop sharing copies the text to the system clipboard; the selection is also passed as its
 * own owner.
 */
actual fun shareText(text: String) {
    val clipboard = Toolkit.getDefaultToolkit().systemClipboard
    val selection = StringSelection(text)
    clipboard.setContents(selection, selection)
}
