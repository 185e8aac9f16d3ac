/*
 * Lists the three platform values, iOS, Android and desktop; declaration order fixes each ordinal.
 */
package com.peldedex.zentetro.platform.model

enum class AppPlatform {
    IOS,
    ANDROID,
    DESKTOP,
}
