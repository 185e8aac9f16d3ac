package com.peldedex.zentetro.platform

import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

fun getPlatform(): Platform = JVMPlatform()

fun isDebug(): Boolean = true

/**
 * On desktop sharing copies the text to the system clipboard; the selection is also passed as its
 * own owner.
 */
fun shareText(text: String) {
    val clipboard = Toolkit.getDefaultToolkit().systemClipboard
    val selection = StringSelection(text)
    clipboard.setContents(selection, selection)
}

/** The running platform, for code that branches on it (desktop here). */
@get:JvmName("currentPlatform") // the default getter name would clash with getPlatform() on the JVM
val platform: Platform = getPlatform()
