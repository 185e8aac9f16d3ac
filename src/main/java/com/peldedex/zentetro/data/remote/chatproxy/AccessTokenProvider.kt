package com.peldedex.zentetro.data.remote.chatproxy

/**
 * Abstraction over "the currently signed-in access token".
 *
 * Injected so [ChatProxyClient] asks for the token on every request instead
 * of holding one. Tests can stub a fixed token.
 *
 * Implementations should return null when no one is signed in, NOT throw.
 */
interface AccessTokenProvider {
    /**
     * Called on every request rather than cached, so a token refreshed between calls is picked up;
     * null means signed out.
     */
    suspend fun currentAccessTokenOrNull(): String?
}
