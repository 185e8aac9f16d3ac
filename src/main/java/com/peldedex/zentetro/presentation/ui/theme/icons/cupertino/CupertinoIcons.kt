/*
 * Groups icon sets under Filled and Outlined, with Outlined as the default.
 */
package com.peldedex.zentetro.presentation.ui.theme.icons.cupertino

object CupertinoIcons {
    object Filled
    object Outlined

    val Default = Outlined
}
