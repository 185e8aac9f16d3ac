package database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver

/**
 * Queries over the OrganizationInvite table, which holds both the invites the user received and
 * those sent for the user's own organization; every write notifies "OrganizationInvite".
 */
public class OrganizationInviteQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Invites to organizations other than the cached own one, i.e. those addressed to the user; the
   * status is not filtered here. Re-runs when either table changes.
   */
  public fun <T : Any> selectPendingForMe(mapper: (
    id: String,
    organizationId: String,
    organizationName: String,
    email: String,
    code: String,
    expiresAt: Long,
    status: String,
  ) -> T): Query<T> = Query(206343055, arrayOf("OrganizationInvite", "Organization"), driver,
      "OrganizationInvite.sq", "selectPendingForMe", """
  |SELECT OrganizationInvite.id, OrganizationInvite.organizationId, OrganizationInvite.organizationName, OrganizationInvite.email, OrganizationInvite.code, OrganizationInvite.expiresAt, OrganizationInvite.status FROM OrganizationInvite
  |WHERE organizationId NOT IN (SELECT id FROM Organization)
  |ORDER BY expiresAt
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!
    )
  }

  /**
   * The same query mapped onto OrganizationInvite rows. With an empty Organization table, NOT IN
   * matches everything, so every cached invite is returned.
   */
  public fun selectPendingForMe(): Query<OrganizationInvite> = selectPendingForMe { id,
      organizationId, organizationName, email, code, expiresAt, status ->
    OrganizationInvite(
      id,
      organizationId,
      organizationName,
      email,
      code,
      expiresAt,
      status
    )
  }

  /**
   * Every invite, received and sent alike, soonest expiry first. It listens only to
   * OrganizationInvite, since no other table is read.
   */
  public fun <T : Any> selectAll(mapper: (
    id: String,
    organizationId: String,
    organizationName: String,
    email: String,
    code: String,
    expiresAt: Long,
    status: String,
  ) -> T): Query<T> = Query(294282588, arrayOf("OrganizationInvite"), driver,
      "OrganizationInvite.sq", "selectAll",
      "SELECT OrganizationInvite.id, OrganizationInvite.organizationId, OrganizationInvite.organizationName, OrganizationInvite.email, OrganizationInvite.code, OrganizationInvite.expiresAt, OrganizationInvite.status FROM OrganizationInvite ORDER BY expiresAt") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!
    )
  }

  public fun selectAll(): Query<OrganizationInvite> = selectAll { id, organizationId,
      organizationName, email, code, expiresAt, status ->
    OrganizationInvite(
      id,
      organizationId,
      organizationName,
      email,
      code,
      expiresAt,
      status
    )
  }

  /**
   * INSERT OR REPLACE overwrites every column of an existing row with the same id.
   */
  public fun upsert(
    id: String,
    organizationId: String,
    organizationName: String,
    email: String,
    code: String,
    expiresAt: Long,
    status: String,
  ): QueryResult<Long> {
    // Replacing by id also replaces organizationId, so an upsert can move an invite between the
    // received and sent sets.
    val result = driver.execute(-16415176, """
        |INSERT OR REPLACE INTO OrganizationInvite (id, organizationId, organizationName, email, code, expiresAt, status)
        |VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
          // Bind order must follow the column list: seven slots, with expiresAt the only Long.
          // Reordering either side silently swaps values.
          var parameterIndex = 0
          bindString(parameterIndex++, id)
          bindString(parameterIndex++, organizationId)
          bindString(parameterIndex++, organizationName)
          bindString(parameterIndex++, email)
          bindString(parameterIndex++, code)
          bindLong(parameterIndex++, expiresAt)
          bindString(parameterIndex++, status)
        }
    // Re-runs every listener on OrganizationInvite, selectPendingForMe included, after the write.
    notifyQueries(-16415176) { emit ->
      emit("OrganizationInvite")
    }
    return result
  }

  /**
   * An id with no row affects nothing and returns a count of 0. Listeners are still notified.
   */
  public fun deleteById(id: String): QueryResult<Long> {
    val result = driver.execute(-341555034, """DELETE FROM OrganizationInvite WHERE id = ?""", 1) {
          var parameterIndex = 0
          bindString(parameterIndex++, id)
        }
    notifyQueries(-341555034) { emit ->
      emit("OrganizationInvite")
    }
    return result
  }

  /**
   * Clears received and sent invites alike. The Organization cache is left as it is.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(1651548749, """DELETE FROM OrganizationInvite""", 0)
    notifyQueries(1651548749) { emit ->
      emit("OrganizationInvite")
    }
    return result
  }
}
