package com.peldedex.zentetro.platform.share

import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShareManager{

  suspend fun shareText(text: String, title: String? = null) {
    // Copy to the clipboard as a fallback, then bring up the system share
    // sheet anchored at the cursor (see MacSharePicker).
    val clipboard = Toolkit.getDefaultToolkit().systemClipboard
    // The clipboard is filled first, so the text is there even when the share sheet is not shown.
    clipboard.setContents(StringSelection(text), null)

    // The false result from show is ignored; title is never used.
    withContext(Dispatchers.Main) {
      MacSharePicker.show(text)
    }
  }
}
