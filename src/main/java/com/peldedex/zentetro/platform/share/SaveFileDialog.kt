package com.peldedex.zentetro.platform.share

import java.awt.FileDialog
import java.awt.Frame
import java.io.File
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter

/**
 * Ask the user where to save a file ([extension], e.g. `"md"`, `"png"` — with no leading dot)
 * and return the chosen [File], or null if they cancel.
 *
 *  - **macOS** → the native AWT [java.awt.FileDialog] save dialog.
 *  - **Windows / Linux** → the Swing [JFileChooser] save dialog with an extension filter.
 *
 * The extension is appended to the chosen name when it is missing.
 */
fun chooseSaveFile(
  title: String,
  suggestedFileName: String,
  extension: String,
  filterLabel: String = "${extension.uppercase()} files",
): File? {
  val os = System.getProperty("os.name")
  val isMac = os.contains("Mac", ignoreCase = true)
  return if (isMac) {
    // A null owner leaves the dialog without a parent frame; setting isVisible blocks until it
    // closes.
    val dialog = FileDialog(null as Frame?, title, FileDialog.SAVE).apply {
      this.file = suggestedFileName
    }
    dialog.isVisible = true
    // A null file means the user cancelled.
    val name = dialog.file ?: return null
    // The check is case-sensitive, so "notes.MD" with extension "md" becomes "notes.MD.md".
    val withExt = if (name.endsWith(".$extension")) name else "$name.$extension"
    File(dialog.directory, withExt)
  } else {
    val chooser = JFileChooser().apply {
      dialogTitle = title
      selectedFile = File(suggestedFileName)
      fileFilter = FileNameExtensionFilter(filterLabel, extension)
    }
    if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) return null
    val chosen = chooser.selectedFile
    // The extension is added to the full path, keeping the directory the user chose.
    if (chosen.name.endsWith(".$extension")) chosen else File(chosen.absolutePath + ".$extension")
  }
}
