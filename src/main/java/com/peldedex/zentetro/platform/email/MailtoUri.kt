/*
 * Builds a mailto URI string from recipients, subject and body, cleaning each part before
 * percent-encoding its UTF-8 bytes.
 */
package com.peldedex.zentetro.platform.email

object MailtoUri {
    private const val HEX = "0123456789ABCDEF"

    fun build(to: List<String>, subject: String, body: String): String {
        val recipients = sanitizeRecipients(to)
        val toPart = recipients.joinToString(",") { email -> encodeComponent(email, keepAt = true) }
        val subjectPart = encodeComponent(sanitizeSubject(subject))
        val bodyPart = encodeComponent(normalizeBody(body))
        return "mailto:$toPart?subject=$subjectPart&body=$bodyPart"
    }

    // ASCII control characters only (below space, and DEL)
    private fun Char.isControl(): Boolean = this < ' ' || this == '\u007f'

    private fun sanitizeRecipients(to: List<String>): List<String> {
        return to.asSequence()
            .map { it.filterNot { ch -> ch.isControl() }.trim() }
            .filter { it.isNotEmpty() }
            .toList()
    }

    private fun sanitizeSubject(subject: String): String {
        // Each control character becomes a space, so "Hi\nthere" turns into "Hi there" and the
        // subject stays on one line.
        return subject.map { ch -> if (ch.isControl()) ' ' else ch }.joinToString(separator = "")
    }

    private fun normalizeBody(body: String): String {
        // Every line break ends up as CRLF: "a\r\nb\rc\nd" becomes "a\r\nb\r\nc\r\nd".
        val lf = body.replace("\r\n", "\n").replace('\r', '\n')
        return lf.replace("\n", "\r\n")
    }

    // Percent-encodes the UTF-8 bytes of everything except unreserved characters (and '@' when keepAt is set)
    private fun encodeComponent(raw: String, keepAt: Boolean = false): String {
        val bytes = raw.encodeToByteArray()
        val sb = StringBuilder()
        for (b in bytes) {
            // Masking undoes Byte sign extension, so v is 0..255; bytes of non-ASCII text are 128
            // or above and never unreserved, so "é" (C3 A9) becomes "%C3%A9".
            val v = b.toInt() and 0xFF
            val c = v.toChar()
            val isUnreserved =
                c in 'A'..'Z' ||
                        c in 'a'..'z' ||
                        c in '0'..'9' ||
                        c == '-' ||
                        c == '.' ||
                        c == '_' ||
                        c == '~'

            if (isUnreserved || (keepAt && c == '@')) {
                sb.append(c)
            } else {
                sb.append('%')
                // The high nibble comes first, then the low one, so a space (0x20) becomes "%20".
                sb.append(HEX[v ushr 4])
                sb.append(HEX[v and 0x0F])
            }
        }
        return sb.toString()
    }
}
