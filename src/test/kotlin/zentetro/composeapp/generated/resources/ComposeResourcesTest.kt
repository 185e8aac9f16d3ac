package zentetro.composeapp.generated.resources

import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getFontResourceBytes
import org.jetbrains.compose.resources.getPluralString
import org.jetbrains.compose.resources.getSystemResourceEnvironment
import org.jetbrains.skia.Data
import org.jetbrains.skia.FontMgr
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

/** Reads a string, a plural and a font from the packed resources, the way the screens do. */
class ComposeResourcesTest {
    @Test
    fun stringWithArgumentsPluralAndFontLoad() = runBlocking {
        val used = getStringOutsideComposable(Res.string.ai_recordings_used_of, 3, 10)
        assertTrue("3" in used && "10" in used && used.indexOf("3") < used.indexOf("10"), used)
        assertFalse("%" in used, used)

        val one = getPluralString(Res.plurals.f1_folder_note_count, 1, 1)
        val many = getPluralString(Res.plurals.f1_folder_note_count, 4, 4)
        assertTrue("1" in one && "4" in many, "$one / $many")
        assertNotEquals(one.replace("1", "#"), many.replace("4", "#"))

        val bytes = getFontResourceBytes(getSystemResourceEnvironment(), Res.font.montserrat_bold)
        val typeface = assertNotNull(FontMgr.default.makeFromData(Data.makeFromBytes(bytes)))
        assertTrue(typeface.isBold)
    }
}
