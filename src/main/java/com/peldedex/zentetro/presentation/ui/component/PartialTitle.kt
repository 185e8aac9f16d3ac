/*
 * Three plain constants carrying no data, compared only by identity.
 */
package com.peldedex.zentetro.presentation.ui.component

enum class PartialTitle { UNDER_A_MINUTE, ONE_MINUTE, MINUTES }
