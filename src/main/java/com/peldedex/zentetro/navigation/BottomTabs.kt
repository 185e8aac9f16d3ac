/*
 * Defines the app's three bottom-navigation tabs as Voyager Tab objects under one sealed class.
 * Each tab builds its TabOptions from a localized title and its unselected icon. Home and Settings
 * render their screens from Content. The indices 0, 1 and 2 set tab order, and FilledIcon switches
 * on them to pick the selected icon, so both files must agree.
 */
package com.peldedex.zentetro.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabOptions
import com.peldedex.zentetro.presentation.ui.features.home.HomeScreen
import com.peldedex.zentetro.presentation.ui.features.settings.SettingsScreen
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.app_name
import zentetro.composeapp.generated.resources.bottom_tab_record
import zentetro.composeapp.generated.resources.bottom_tab_settings
import zentetro.composeapp.generated.resources.home_outlined
import zentetro.composeapp.generated.resources.settings_outlined
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

sealed class BottomTabs {
    object HomeTab : Tab {
        override val options: TabOptions
            @Composable
            get() {
                // Resources are read outside remember because stringResource and painterResource
                // are composable and can't run inside its lambda.
                val title = stringResource(Res.string.app_name)
                val icon = painterResource(Res.drawable.home_outlined)
                // remember has no keys, so the TabOptions built on first composition is reused on
                // every later read at this call site.
                return remember {
                    TabOptions(
                        index = 0u, title = title, icon = icon
                    )
                }
            }

        @Composable
        override fun Content() {
            HomeScreen()
        }
    }

    object RecordTab : Tab{
        override val options: TabOptions
            @Composable
            get() {
                val title = stringResource(Res.string.bottom_tab_record)
                // The built-in Material Mic vector is used instead of a drawable, and FilledIcon
                // returns the same vector for index 1.
                val icon = rememberVectorPainter(Icons.Filled.Mic)

                return remember {
                    TabOptions( index = 1u, title = title, icon = icon)
                }
            }

        @Composable
        override fun Content() {
        }
    }

    object SettingTab : Tab{
        override val options: TabOptions
            @Composable
            get() {
                val title = stringResource(Res.string.bottom_tab_settings)
                val icon = painterResource(Res.drawable.settings_outlined)
                return remember {
                    // Index 2 puts Settings last; FilledIcon maps 2 to settings_filled.
                    TabOptions( index = 2u, title = title, icon = icon)
                }
            }

        @Composable
        override fun Content() {
            SettingsScreen()
        }

    }
}
