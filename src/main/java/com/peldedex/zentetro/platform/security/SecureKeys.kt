package com.peldedex.zentetro.platform.security

/**
 * Standardized key identifiers for secure storage.
 *
 * Use these constants to ensure consistency across platforms.
 */
object SecureKeys {
    /**
     * These strings are storage lookup keys. Renaming one orphans any value already saved under
     * the old name.
     */
    const val OPENAI_API_KEY = "openai_api_key"
    const val AWS_ACCESS_KEY = "aws_access_key"
    const val AWS_SECRET_KEY = "aws_secret_key"
    const val CUSTOM_API_TOKEN = "custom_api_token"
    const val BIOMETRIC_TOKEN = "biometric_token"
}
