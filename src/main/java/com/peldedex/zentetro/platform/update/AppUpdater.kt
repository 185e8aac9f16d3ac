/*
 * Downloads a macOS disk-image update, checks its SHA-256 and installs it by swapping the app
 * bundle. Callers pass the path from downloadUpdate to verifyChecksum and then to installUpdate.
 * installUpdate mounts the image with hdiutil and finds the mount point through PlistBuddy or a
 * regex. It then writes a shell script that waits for this JVM to exit, replaces and relaunches
 * the app, and exits the JVM.
 */
package com.peldedex.zentetro.platform.update

import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

private const val TAG = "AppUpdater"

class AppUpdater : KoinComponent {
    private val httpClient: HttpClient by inject()

    /**
     * The temp file name is fixed, so each download overwrites the previous one; the returned
     * absolute path is what verifyChecksum and installUpdate expect.
     */
    suspend fun downloadUpdate(
        downloadUrl: String,
        onProgress: (Float) -> Unit,
    ): String {
        val dest = File(System.getProperty("java.io.tmpdir"), "ParrotNotes-update.dmg")
        Napier.d("Downloading update to ${dest.absolutePath}", tag = TAG)
        downloadUpdateTo(httpClient, downloadUrl, dest, onProgress)
        Napier.d("Download complete: ${dest.absolutePath}", tag = TAG)
        return dest.absolutePath
    }

    /**
     * Returns false on a mismatch, on a null expected hash (equals with null is false) and on any
     * read or digest exception.
     */
    fun verifyChecksum(filePath: String, expectedSha256: String?): Boolean {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            FileInputStream(File(filePath)).use { fis ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                while (fis.read(buffer).also { bytesRead = it } != -1) {
                    digest.update(buffer, 0, bytesRead)
                }
            }
            // Each byte becomes two lowercase hex digits, for example byte -1 gives "ff", so a
            // 32-byte digest yields 64 characters.
            val actual = digest.digest().joinToString("") { "%02x".format(it) }
            val match = actual.equals(expectedSha256, ignoreCase = true)
            if (!match) {
                Napier.e("Checksum mismatch! expected=$expectedSha256 actual=$actual", tag = TAG)
            } else {
                Napier.d("Checksum verified OK", tag = TAG)
            }
            match
        } catch (e: Exception) {
            Napier.e("Checksum verification failed", e, tag = TAG)
            false
        }
    }

    fun installUpdate(filePath: String) {
        Napier.d("Mounting DMG: $filePath", tag = TAG)

        // With -plist, hdiutil prints a property list that parseMountPoint reads;
        // redirectErrorStream merges stderr into that same text.
        val mountProcess = ProcessBuilder(
            "hdiutil", "attach", filePath,
            "-plist", "-nobrowse", "-noautoopen", "-readonly",
        ).redirectErrorStream(true).start()

        // The output is read fully before waitFor, so the child cannot stall on a full pipe.
        val plistOutput = mountProcess.inputStream.bufferedReader().readText()
        mountProcess.waitFor()

        val mountPoint = parseMountPoint(plistOutput)
        Napier.d("Mounted at: $mountPoint", tag = TAG)

        val mountDir = File(mountPoint)
        // listFiles returns null when mountPoint is not a directory, which also falls through to
        // the error.
        val newAppBundle = mountDir.listFiles()?.firstOrNull {
            it.name.endsWith(".app")
        } ?: error("No .app bundle found in $mountPoint")

        val newAppPath = newAppBundle.absolutePath
        val currentAppPath = getCurrentAppPath() ?: "/Applications/ParrotNotes.app"
        Napier.d("Installing $newAppPath -> $currentAppPath", tag = TAG)

        val pid = ProcessHandle.current().pid()
        val scriptFile = File(
            System.getProperty("java.io.tmpdir"),
            "parrotnotes_update_${System.currentTimeMillis()}.sh",
        )

        // The script waits for this process to exit before replacing and relaunching the app.
        scriptFile.writeText(buildString {
            appendLine("#!/bin/bash")
            // kill -0 only tests whether the process exists, so the loop polls once a second until
            // this JVM has exited.
            appendLine("while kill -0 $pid 2>/dev/null; do sleep 1; done")
            appendLine("rm -rf \"$currentAppPath\"")
            appendLine("ditto \"$newAppPath\" \"$currentAppPath\"")
            appendLine("xattr -r -d com.apple.quarantine \"$currentAppPath\" 2>/dev/null || true")
            appendLine("hdiutil detach \"$mountPoint\" -quiet 2>/dev/null || true")
            appendLine("sleep 2")
            appendLine("open \"$currentAppPath\"")
            appendLine("rm -- \"\$0\"")
        })

        ProcessBuilder("chmod", "+x", scriptFile.absolutePath).start().waitFor()
        // The script is started without waiting; System.exit then ends this process, which
        // releases the script's wait loop.
        ProcessBuilder("/bin/bash", scriptFile.absolutePath).start()
        System.exit(0)
    }

    /**
     * Tries entries 0 to 4 and returns the first value starting with /Volumes/; the finally block
     * deletes the temp plist even on that early return.
     */
    private fun parseMountPoint(plistOutput: String): String {
        val tmpPlist = File(
            System.getProperty("java.io.tmpdir"),
            "hdiutil_${System.currentTimeMillis()}.plist",
        )
        tmpPlist.writeText(plistOutput)

        try {
            for (i in 0..4) {
                val proc = ProcessBuilder(
                    "/usr/libexec/PlistBuddy",
                    "-c", "Print :system-entities:$i:mount-point",
                    tmpPlist.absolutePath,
                ).start()
                val mp = proc.inputStream.bufferedReader().readText().trim()
                proc.waitFor()
                if (mp.startsWith("/Volumes/")) return mp
            }
        } finally {
            tmpPlist.delete()
        }

        // The match stops at a tab, newline, '<' or quote, so "<string>/Volumes/X</string>" yields
        // "/Volumes/X".
        val regex = Regex("""/Volumes/[^\t\n<"]+""")
        return regex.find(plistOutput)?.value?.trim() ?: "/Volumes/ParrotNotes"
    }

    /**
     * For the command "/Applications/Foo.app/Contents/MacOS/Foo", ".app/" sits at index 17, and
     * substring(0, 21) gives "/Applications/Foo.app"; any path outside /Applications yields null.
     */
    private fun getCurrentAppPath(): String? {
        val cmd = ProcessHandle.current().info().command().orElse(null) ?: return null
        val appIdx = cmd.indexOf(".app/")
        if (appIdx < 0) return null
        val path = cmd.substring(0, appIdx + 4)
        return if (path.startsWith("/Applications/")) path else null
    }
}
