package com.peldedex.zentetro.database.composeapp

import app.cash.sqldelight.db.AfterVersion

// Orders migration callbacks by the schema version they run after.
class ZenteTroDatabaseImplSchemaClosure : Comparator<AfterVersion> {
  /**
   * Both arguments are assumed non-null; a null callback throws a NullPointerException rather than
   * sorting first.
   */
  override fun compare(a: AfterVersion?, b: AfterVersion?): kotlin.Int = compareValues(a!!.afterVersion, b!!.afterVersion)
}
