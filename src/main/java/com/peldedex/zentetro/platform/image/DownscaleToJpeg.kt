package com.peldedex.zentetro.platform.image

import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageWriteParam

/**
 * Decodes [bytes], scales the image so its longer edge is at most [maxLongEdgePx] (never up) and
 * encodes it as JPEG at [quality] (0–100). Returns null when [bytes] is no readable image.
 */
fun downscaleToJpeg(bytes: ByteArray, maxLongEdgePx: Int, quality: Int): ByteArray? {
    val source = ImageIO.read(ByteArrayInputStream(bytes)) ?: return null
    val longEdge = maxOf(source.width, source.height)
    val scale = if (longEdge > maxLongEdgePx) maxLongEdgePx.toDouble() / longEdge else 1.0
    val width = maxOf(1, (source.width * scale).toInt())
    val height = maxOf(1, (source.height * scale).toInt())

    // JPEG has no alpha, so the image is drawn onto an opaque RGB canvas (white behind any
    // transparency).
    val target = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    val g = target.createGraphics()
    try {
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)
        g.drawImage(source, 0, 0, width, height, java.awt.Color.WHITE, null)
    } finally {
        g.dispose()
    }

    val writer = ImageIO.getImageWritersByFormatName("jpeg").next()
    val out = ByteArrayOutputStream()
    try {
        ImageIO.createImageOutputStream(out).use { ios ->
            writer.output = ios
            val param = writer.defaultWriteParam.apply {
                compressionMode = ImageWriteParam.MODE_EXPLICIT
                compressionQuality = quality.coerceIn(0, 100) / 100f
            }
            writer.write(null, IIOImage(target, null, null), param)
        }
    } finally {
        writer.dispose()
    }
    return out.toByteArray()
}
