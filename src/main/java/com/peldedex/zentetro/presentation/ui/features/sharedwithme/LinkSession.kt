package com.peldedex.zentetro.presentation.ui.features.sharedwithme

/** Where this device is in the auth lifecycle, as far as share links care. */
enum class LinkSession {

    /** Not yet known. */
    UNKNOWN,

    /** No one is signed in, so opening a shared note needs sign-in first. */
    SIGNED_OUT,

    /** Signed in — a shared note can be opened. */
    SIGNED_IN,
}
