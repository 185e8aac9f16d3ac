package com.peldedex.zentetro.presentation.ui.component.clipboard

/**
 * Copies text to the clipboard.
 */
fun interface CopyToClipboard {
  /**
   * Implementations decide whether copying also shows a confirmation.
   */
  fun copy(text: String)
}
