package database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver

/**
 * Queries over the Organization table, which caches the organization the user belongs to; every
 * write notifies listeners registered on "Organization".
 */
public class OrganizationQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * At most one row, so a table that briefly holds more than one organization still reads as one.
   */
  public fun <T : Any> selectMine(mapper: (
    id: String,
    name: String,
    slug: String,
    ownerId: String,
    createdAt: Long,
    salesMode: Boolean,
  ) -> T): Query<T> = Query(191376911, arrayOf("Organization"), driver, "Organization.sq",
      "selectMine",
      "SELECT Organization.id, Organization.name, Organization.slug, Organization.ownerId, Organization.createdAt, Organization.salesMode FROM Organization LIMIT 1") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getBoolean(5)!!
    )
  }

  /**
   * LIMIT 1 without ORDER BY leaves unspecified which row comes back when several exist.
   */
  public fun selectMine(): Query<Organization> = selectMine { id, name, slug, ownerId, createdAt,
      salesMode ->
    Organization(
      id,
      name,
      slug,
      ownerId,
      createdAt,
      salesMode
    )
  }

  /**
   * Inserts the organization or updates the row with the same id; salesMode is not written, so an
   * existing row keeps its value and a new one gets the column default.
   */
  public fun upsert(
    id: String,
    name: String,
    slug: String,
    ownerId: String,
    createdAt: Long,
  ): QueryResult<Long> {
    // ON CONFLICT DO UPDATE keeps the existing row instead of deleting and re-inserting it. That
    // is what preserves salesMode; INSERT OR REPLACE would reset it to the column default.
    val result = driver.execute(-1647401009, """
        |INSERT INTO Organization (id, name, slug, ownerId, createdAt)
        |VALUES (?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET name = excluded.name, slug = excluded.slug,
        |    ownerId = excluded.ownerId, createdAt = excluded.createdAt
        """.trimMargin(), 5) {
          // Five slots in column order, with createdAt the only Long.
          var parameterIndex = 0
          bindString(parameterIndex++, id)
          bindString(parameterIndex++, name)
          bindString(parameterIndex++, slug)
          bindString(parameterIndex++, ownerId)
          bindLong(parameterIndex++, createdAt)
        }
    // Re-runs selectMine and also the pending invite list, whose filter reads this table.
    notifyQueries(-1647401009) { emit ->
      emit("Organization")
    }
    return result
  }

  /**
   * Emptying the cache makes selectMine return no row and makes every cached invite count as
   * addressed to the user.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(1917617494, """DELETE FROM Organization""", 0)
    notifyQueries(1917617494) { emit ->
      emit("Organization")
    }
    return result
  }
}
