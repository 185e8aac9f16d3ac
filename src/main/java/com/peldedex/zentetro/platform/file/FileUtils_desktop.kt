/*
 * Copies a bundled resource into a local file on the IO dispatcher and reports the outcome only
 * through logs.
 */
package com.peldedex.zentetro.platform.file

import com.peldedex.zentetro.utils.ResourceUtils

import io.github.aakira.napier.Napier

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun copyFileFromAssetsToLocalStorage(assetFileName: String, targetFilePath: String) {
    // Any failure, including a missing resource, is logged and swallowed, so callers cannot tell
    // whether the copy happened.
    withContext(Dispatchers.IO) {
        try {
            // 先用斜线开头的绝对路径查找资源
            val inputStream = ResourceUtils.getResourceAsStream("/$assetFileName")
                ?: ResourceUtils.getResourceAsStream(assetFileName)  // 兜底：不带斜线也试一次
                ?: run {
                    Napier.w("FileUtils: asset not found: $assetFileName")
                    // A missing resource ends the call early without creating the target file.
                    return@withContext
                }
            val target = File(targetFilePath)
            // Missing parent folders are created first so the output stream can open the target.
            target.parentFile?.mkdirs()
            // use closes both streams even if copying fails.
            inputStream.use { src ->
                java.io.FileOutputStream(target).use { dst -> src.copyTo(dst) }
            }
            Napier.d("FileUtils: copied $assetFileName → $targetFilePath")
        } catch (e: Exception) {
            Napier.e("FileUtils: copyFileFromAssetsToLocalStorage failed", e)
        }
    }
}
