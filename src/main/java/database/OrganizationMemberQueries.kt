package database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Queries over the OrganizationMember table; every write notifies listeners registered on
 * "OrganizationMember".
 */
public class OrganizationMemberQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Members of one organization, earliest joined first; members who have not joined yet (null
   * joinedAt) come first, as SQLite sorts NULL lowest.
   */
  public fun <T : Any> selectByOrg(organizationId: String, mapper: (
    id: String,
    organizationId: String,
    userId: String?,
    email: String?,
    role: String,
    status: String,
    joinedAt: Long?,
  ) -> T): Query<T> = SelectByOrgQuery(organizationId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)
    )
  }

  /**
   * selectByOrg mapped onto OrganizationMember. organizationId_ avoids clashing with the parameter
   * name.
   */
  public fun selectByOrg(organizationId: String): Query<OrganizationMember> =
      selectByOrg(organizationId) { id, organizationId_, userId, email, role, status, joinedAt ->
    OrganizationMember(
      id,
      organizationId_,
      userId,
      email,
      role,
      status,
      joinedAt
    )
  }

  /**
   * INSERT OR REPLACE overwrites every column of an existing row with the same id.
   */
  public fun upsert(
    id: String,
    organizationId: String,
    userId: String?,
    email: String?,
    role: String,
    status: String,
    joinedAt: Long?,
  ): QueryResult<Long> {
    // Replacing by id also replaces organizationId, so this call can move a member to another
    // organization.
    val result = driver.execute(40460425, """
        |INSERT OR REPLACE INTO OrganizationMember (id, organizationId, userId, email, role, status, joinedAt)
        |VALUES (?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 7) {
          // userId, email and joinedAt may be null and are then bound as SQL NULL. Positions
          // follow the column list.
          var parameterIndex = 0
          bindString(parameterIndex++, id)
          bindString(parameterIndex++, organizationId)
          bindString(parameterIndex++, userId)
          bindString(parameterIndex++, email)
          bindString(parameterIndex++, role)
          bindString(parameterIndex++, status)
          bindLong(parameterIndex++, joinedAt)
        }
    // Wakes every selectByOrg query, whichever organization the written member belongs to.
    notifyQueries(40460425) { emit ->
      emit("OrganizationMember")
    }
    return result
  }

  /**
   * Removes one organization's whole member list. Rows of other organizations stay.
   */
  public fun deleteByOrg(organizationId: String): QueryResult<Long> {
    val result = driver.execute(-1240345336,
        """DELETE FROM OrganizationMember WHERE organizationId = ?""", 1) {
          var parameterIndex = 0
          bindString(parameterIndex++, organizationId)
        }
    notifyQueries(-1240345336) { emit ->
      emit("OrganizationMember")
    }
    return result
  }

  /**
   * Clears members of every organization, not just the cached one.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(-479503780, """DELETE FROM OrganizationMember""", 0)
    notifyQueries(-479503780) { emit ->
      emit("OrganizationMember")
    }
    return result
  }

  /**
   * Query subclass that holds organizationId so it is bound on every run.
   */
  private inner class SelectByOrgQuery<out T : Any>(
    public val organizationId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * It listens to the whole table, so any member write re-runs it, even a write for another
     * organization.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrganizationMember", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrganizationMember", listener = listener)
    }

    /**
     * ORDER BY joinedAt has no tie-breaker, so members with equal or null joinedAt come back in no
     * set order.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(96931927,
        """SELECT OrganizationMember.id, OrganizationMember.organizationId, OrganizationMember.userId, OrganizationMember.email, OrganizationMember.role, OrganizationMember.status, OrganizationMember.joinedAt FROM OrganizationMember WHERE organizationId = ? ORDER BY joinedAt""",
        mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, organizationId)
    }

    override fun toString(): String = "OrganizationMember.sq:selectByOrg"
  }
}
