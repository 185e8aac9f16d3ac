package com.peldedex.zentetro.platform.providerauth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import io.github.jan.supabase.compose.auth.ComposeAuth
import io.github.jan.supabase.compose.auth.composable.NativeSignInState

/**
 * Desktop has no native Apple Sign-In, so onResult and fallback are never called; the returned
 * state only satisfies the shared signature.
 */
@Composable
fun ComposeAuth.rememberSignInWithAppleCustom(
    onResult: (AppleSignInResult) -> Unit,
    fallback: (suspend () -> Unit)?,
): NativeSignInState {
    // Desktop has no native Apple Sign-In; onResult is never invoked.
    // Return a plain remembered state.
    return remember { NativeSignInState(serializer) }
}
