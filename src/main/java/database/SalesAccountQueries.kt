package database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * Queries over the SalesAccount table, the local cache of the user's sales accounts; every write
 * notifies listeners registered on "SalesAccount".
 */
public class SalesAccountQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * All cached accounts, by name.
   */
  public fun <T : Any> selectAll(mapper: (
    id: String,
    organizationId: String,
    name: String,
    domain: String?,
    industry: String?,
    notes: String?,
    hubspotId: String?,
    updatedAt: Long,
    deletedAt: Long?,
  ) -> T): Query<T> = Query(276861143, arrayOf("SalesAccount"), driver, "SalesAccount.sq",
      "selectAll",
      "SELECT SalesAccount.id, SalesAccount.organizationId, SalesAccount.name, SalesAccount.domain, SalesAccount.industry, SalesAccount.notes, SalesAccount.hubspotId, SalesAccount.updatedAt, SalesAccount.deletedAt FROM SalesAccount ORDER BY name") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getLong(8)
    )
  }

  /**
   * Rows with deletedAt set are included; no soft-delete filter is applied.
   */
  public fun selectAll(): Query<SalesAccount> = selectAll { id, organizationId, name, domain,
      industry, notes, hubspotId, updatedAt, deletedAt ->
    SalesAccount(
      id,
      organizationId,
      name,
      domain,
      industry,
      notes,
      hubspotId,
      updatedAt,
      deletedAt
    )
  }

  /**
   * The accounts of one organization, by name; uses idx_salesaccount_org.
   */
  public fun <T : Any> selectByOrg(organizationId: String, mapper: (
    id: String,
    organizationId: String,
    name: String,
    domain: String?,
    industry: String?,
    notes: String?,
    hubspotId: String?,
    updatedAt: Long,
    deletedAt: Long?,
  ) -> T): Query<T> = SelectByOrgQuery(organizationId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getLong(8)
    )
  }

  /**
   * selectByOrg mapped onto SalesAccount. Soft-deleted accounts are returned too. organizationId_
   * avoids clashing with the parameter.
   */
  public fun selectByOrg(organizationId: String): Query<SalesAccount> =
      selectByOrg(organizationId) { id, organizationId_, name, domain, industry, notes, hubspotId,
      updatedAt, deletedAt ->
    SalesAccount(
      id,
      organizationId_,
      name,
      domain,
      industry,
      notes,
      hubspotId,
      updatedAt,
      deletedAt
    )
  }

  /**
   * Matches on id only, so an account with deletedAt set is still found.
   */
  public fun <T : Any> selectById(id: String, mapper: (
    id: String,
    organizationId: String,
    name: String,
    domain: String?,
    industry: String?,
    notes: String?,
    hubspotId: String?,
    updatedAt: Long,
    deletedAt: Long?,
  ) -> T): Query<T> = SelectByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getLong(8)
    )
  }

  /**
   * selectById mapped onto SalesAccount. id_ avoids clashing with the parameter name.
   */
  public fun selectById(id: String): Query<SalesAccount> = selectById(id) { id_, organizationId,
      name, domain, industry, notes, hubspotId, updatedAt, deletedAt ->
    SalesAccount(
      id_,
      organizationId,
      name,
      domain,
      industry,
      notes,
      hubspotId,
      updatedAt,
      deletedAt
    )
  }

  /**
   * INSERT OR REPLACE overwrites every column of an existing row with the same id.
   */
  public fun upsert(
    id: String,
    organizationId: String,
    name: String,
    domain: String?,
    industry: String?,
    notes: String?,
    hubspotId: String?,
    updatedAt: Long,
    deletedAt: Long?,
  ): QueryResult<Long> {
    // Replacing the whole row means every field must be passed each time. A null deletedAt clears
    // an earlier soft delete, and a null hubspotId drops a stored one.
    val result = driver.execute(-2064350051, """
        |INSERT OR REPLACE INTO SalesAccount (id, organizationId, name, domain, industry, notes, hubspotId, updatedAt, deletedAt)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 9) {
          // Nine slots in column order. The nullable text fields and deletedAt bind as SQL NULL
          // when null.
          var parameterIndex = 0
          bindString(parameterIndex++, id)
          bindString(parameterIndex++, organizationId)
          bindString(parameterIndex++, name)
          bindString(parameterIndex++, domain)
          bindString(parameterIndex++, industry)
          bindString(parameterIndex++, notes)
          bindString(parameterIndex++, hubspotId)
          bindLong(parameterIndex++, updatedAt)
          bindLong(parameterIndex++, deletedAt)
        }
    // Every selectAll, selectByOrg and selectById listener re-runs after any write, whichever
    // organization or id the write was for.
    notifyQueries(-2064350051) { emit ->
      emit("SalesAccount")
    }
    return result
  }

  /**
   * Removes the row outright, unlike setting deletedAt through upsert. Listeners are notified even
   * if no row matched.
   */
  public fun deleteById(id: String): QueryResult<Long> {
    val result = driver.execute(-881619829, """DELETE FROM SalesAccount WHERE id = ?""", 1) {
          var parameterIndex = 0
          bindString(parameterIndex++, id)
        }
    notifyQueries(-881619829) { emit ->
      emit("SalesAccount")
    }
    return result
  }

  /**
   * Clears the accounts of every organization at once.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(1634127304, """DELETE FROM SalesAccount""", 0)
    notifyQueries(1634127304) { emit ->
      emit("SalesAccount")
    }
    return result
  }

  /**
   * Query subclass that holds organizationId so it is bound on each run.
   */
  private inner class SelectByOrgQuery<out T : Any>(
    public val organizationId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * It listens to the whole SalesAccount table. The organization filter applies only when the
     * query runs.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("SalesAccount", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("SalesAccount", listener = listener)
    }

    /**
     * Sorted by name alone, as in selectAll, so equal names come back in no set order.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-223127357,
        """SELECT SalesAccount.id, SalesAccount.organizationId, SalesAccount.name, SalesAccount.domain, SalesAccount.industry, SalesAccount.notes, SalesAccount.hubspotId, SalesAccount.updatedAt, SalesAccount.deletedAt FROM SalesAccount WHERE organizationId = ? ORDER BY name""",
        mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, organizationId)
    }

    override fun toString(): String = "SalesAccount.sq:selectByOrg"
  }

  /**
   * Query subclass that holds id so it is bound on each run. It listens table-wide, like
   * SelectByOrgQuery.
   */
  private inner class SelectByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Any account write re-runs this query, even when it touches another id.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("SalesAccount", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("SalesAccount", listener = listener)
    }

    /**
     * There is no ORDER BY; only the rows matching this id are returned.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-7197860,
        """SELECT SalesAccount.id, SalesAccount.organizationId, SalesAccount.name, SalesAccount.domain, SalesAccount.industry, SalesAccount.notes, SalesAccount.hubspotId, SalesAccount.updatedAt, SalesAccount.deletedAt FROM SalesAccount WHERE id = ?""",
        mapper, 1) {
      var parameterIndex = 0
      bindString(parameterIndex++, id)
    }

    override fun toString(): String = "SalesAccount.sq:selectById"
  }
}
