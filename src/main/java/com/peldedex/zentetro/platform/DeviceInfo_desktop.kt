package com.peldedex.zentetro.platform

/**
 * The desktop describes itself from system properties: `os.name`, `os.version` and `os.arch`,
 * trimmed, blanks dropped, joined by spaces.
 */
fun deviceManufacturer(): String = ""

/**
 * For example "Mac OS X", "14.1", "aarch64" gives "Mac OS X 14.1 aarch64"; a missing property is
 * skipped.
 */
fun deviceModel(): String =
    listOf(
        System.getProperty("os.name"),
        System.getProperty("os.version"),
        System.getProperty("os.arch"),
    ).mapNotNull { it?.trim()?.takeIf(String::isNotEmpty) }
        .joinToString(" ")
