package com.peldedex.zentetro.platform.share

/** Provides the directory path used for shared-note audio. */
fun interface SharedNoteAudioDirectory {
  /**
   * Returns the directory path as a plain string.
   */
  fun path(): String
}
