package zentetro.composeapp.generated.resources

import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getFontResourceBytes
import org.jetbrains.compose.resources.getPluralString
import org.jetbrains.compose.resources.getSystemResourceEnvironment
import org.jetbrains.skia.Data
import org.jetbrains.skia.FontMgr
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

/** Reads a string, a plural and a font from the packed resources, the way the screens do. */
class ComposeResourcesTest {
    @Test
    fun stringWithArgumentsPluralAndFontLoad() = runBlocking {
        assertEquals("3 of 10 AI recordings used", getStringOutsideComposable(Res.string.ai_recordings_used_of, 3, 10))
        // The count goes in twice: once to pick the plural form, once as the format argument.
        assertEquals("1 note", getPluralString(Res.plurals.f1_folder_note_count, 1, 1))
        assertEquals("4 notes", getPluralString(Res.plurals.f1_folder_note_count, 4, 4))

        val bytes = getFontResourceBytes(getSystemResourceEnvironment(), Res.font.montserrat_bold)
        // makeFromData gives null for bytes that are not a font; assertNotNull fails the test
        // there and otherwise returns the typeface.
        val typeface = assertNotNull(FontMgr.default.makeFromData(Data.makeFromBytes(bytes)))
        assertTrue(typeface.isBold)
    }
}
