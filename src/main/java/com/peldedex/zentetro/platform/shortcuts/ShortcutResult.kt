package com.peldedex.zentetro.platform.shortcuts

/** Outcome of an attempt to pin an affordance to the home screen. */
enum class ShortcutResult {
    /** The request was handed to the system. */
    REQUESTED,

    /** The widget is now present on the launcher. */
    ADDED,

    /** Already present. */
    ALREADY_ADDED,

    /** The user dismissed the confirmation. */
    DECLINED,

    /** The platform can't fulfil this request. */
    NOT_SUPPORTED,

    /** Something unexpected; nothing was added. */
    FAILED,
}
