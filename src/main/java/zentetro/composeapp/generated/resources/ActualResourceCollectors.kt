/*
 * Builds one lookup map per resource kind, keyed by resource name and hung off Res as a lazy
 * property. Each map starts empty and is filled by that kind's collector functions, which read the
 * generated resource properties and put them under their names. The map is built on first access
 * and the same instance is returned after that.
 */
@file:OptIn(InternalResourceApi::class)

package zentetro.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

internal val Res.allDrawableResources: Map<String, DrawableResource> by
    lazy {
        // LinkedHashMap keeps keys in the order the collectors put them, so iterating a map
        // follows collector call order.
        val map = LinkedHashMap<String, DrawableResource>()
        _collectCommonMainDrawable0Resources(map)
        map
    }

internal val Res.allStringResources: Map<String, StringResource> by
    lazy {
        val map = LinkedHashMap<String, StringResource>()
        // One collector per chunk of up to 500 strings (generate.py writes them); if two chunks put
        // the same key, the later call wins.
        _collectCommonMainString0Resources(map)
        _collectCommonMainString1Resources(map)
        _collectCommonMainString2Resources(map)
        map
    }

internal val Res.allStringArrayResources: Map<String, StringArrayResource> by
    lazy {
        val map = LinkedHashMap<String, StringArrayResource>()
        _collectCommonMainArray0Resources(map)
        map
    }

internal val Res.allPluralStringResources: Map<String, PluralStringResource> by
    lazy {
        val map = LinkedHashMap<String, PluralStringResource>()
        _collectCommonMainPlurals0Resources(map)
        map
    }

internal val Res.allFontResources: Map<String, FontResource> by
    lazy {
        val map = LinkedHashMap<String, FontResource>()
        // The font collector puts nine montserrat entries, so this map ends with nine keys.
        _collectCommonMainFont0Resources(map)
        map
    }
