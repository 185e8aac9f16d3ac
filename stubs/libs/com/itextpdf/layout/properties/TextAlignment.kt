// Stand-in for iText's com.itextpdf.layout.properties.TextAlignment (iText's licence rules it out
// for ZenteTro): the alignments ZenteTro uses. A paragraph without one is aligned left.
package com.itextpdf.layout.properties

/**
 * Lacks iText's LEFT and RIGHT.
 */
enum class TextAlignment { CENTER, JUSTIFIED }
