package com.peldedex.zentetro.presentation.ui.component.clipboard

/**
 * A [CopyToClipboard] that discards the text without touching the clipboard or showing confirmation.
 */
object NoOpCopyToClipboard : CopyToClipboard {
  /**
   * Deliberately empty, for contexts where copying should do nothing.
   */
  override fun copy(text: String) {}
}
