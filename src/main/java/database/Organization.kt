/*
 * Organization record with six read-only fields; data-class equality and copy cover all of them.
 */
package database

data class Organization(
    val id: String,
    val name: String,
    val slug: String,
    val ownerId: String,
    val createdAt: Long,
    val salesMode: Boolean,
)
