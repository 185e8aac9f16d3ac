package com.peldedex.zentetro.platform.email

import java.awt.Desktop
import java.net.URI
import java.net.URLEncoder

/**
 * Desktop JVM 邮件管理器
 *
 * 使用 mailto: URI 打开系统默认邮件客户端
 */
class EmailManager {
    suspend fun sendEmail(email: String, subject: String, body: String) {
        try {
            // Subject and body are percent-encoded, so reserved characters stay within their
            // query values.
            val mailtoUrl = "mailto:$email?subject=${encodeUrl(subject)}&body=${encodeUrl(body)}"
            Desktop.getDesktop().mail(URI(mailtoUrl))
        } catch (e: Exception) {
            // Failures, including an unsupported desktop, are printed and swallowed; the caller
            // cannot tell.
            println("Failed to open email client: ${e.message}")
        }
    }

    private fun encodeUrl(text: String): String {
        return URLEncoder.encode(text, "UTF-8")
            .replace("+", "%20")
    }
}
