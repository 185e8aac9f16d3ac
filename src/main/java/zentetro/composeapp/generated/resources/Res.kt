/*
 * Res is the root of the generated resource accessors. It reads raw bytes or builds a URI for a
 * path under the module's resource directory, and its nested objects are the receivers for each
 * kind's extension properties.
 */
package zentetro.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
internal object Res {
  /**
   * The path is relative: "font/montserrat_bold.ttf" reads
   * "composeResources/zentetro.composeapp.generated.resources/font/montserrat_bold.ttf".
   */
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/zentetro.composeapp.generated.resources/" + path)

  /**
   * This adds the same prefix as readBytes, so a given relative path resolves to one file either
   * way.
   */
  public fun getUri(path: String): String =
      getResourceUri("composeResources/zentetro.composeapp.generated.resources/" + path)

  /**
   * These are empty objects. Properties such as Res.font.montserrat_bold attach to them as
   * extensions.
   */
  internal object drawable

  internal object string

  internal object array

  internal object plurals

  internal object font
}
