/*
 * Runs the cache DAO's three operations as SQLite statements through the Room database. put goes
 * through an insert adapter that binds the five entity fields. get and clear prepare their SQL on
 * each call inside performBlocking and close the statement in a finally block. Between calls the
 * class keeps only the database and the adapter, both set once in init.
 */
package net.lorrodor.cyneria.offline

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class CachedResponseDao_Impl(
  __db: RoomDatabase,
) : CachedResponseDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCachedResponse: EntityInsertAdapter<CachedResponse>
  init {
    this.__db = __db
    // INSERT OR REPLACE keeps one row per cache_key, so saving an existing key overwrites that
    // row's url, body, type and timestamp.
    this.__insertAdapterOfCachedResponse = object : EntityInsertAdapter<CachedResponse>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `api_cache` (`cache_key`,`url`,`body`,`content_type`,`saved_at`) VALUES (?,?,?,?,?)"

      // Parameter indices are 1-based and must follow the column order of the INSERT list, so
      // cache_key binds to 1 and saved_at binds to 5.
      protected override fun bind(statement: SQLiteStatement, entity: CachedResponse) {
        statement.bindText(1, entity.cacheKey)
        statement.bindText(2, entity.url)
        statement.bindText(3, entity.body)
        val _tmpContentType: String? = entity.contentType
        // content_type is nullable, so a null value is bound as SQL NULL instead of text.
        if (_tmpContentType == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpContentType)
        }
        statement.bindLong(5, entity.savedAt)
      }
    }
  }

  /**
   * The write runs in a transaction, so a failed insert leaves the table unchanged.
   */
  public override fun put(item: CachedResponse): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfCachedResponse.insert(_connection, item)
  }

  public override fun get(cacheKey: String): CachedResponse? {
    val _sql: String = "SELECT * FROM api_cache WHERE cache_key = ? LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, cacheKey)
        // Each index is resolved by column name, not by position, so SELECT * still reads
        // correctly if columns are reordered; a missing column throws.
        val _columnIndexOfCacheKey: Int = getColumnIndexOrThrow(_stmt, "cache_key")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "content_type")
        val _columnIndexOfSavedAt: Int = getColumnIndexOrThrow(_stmt, "saved_at")
        val _result: CachedResponse?
        if (_stmt.step()) {
          val _tmpCacheKey: String
          _tmpCacheKey = _stmt.getText(_columnIndexOfCacheKey)
          val _tmpUrl: String
          _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          val _tmpBody: String
          _tmpBody = _stmt.getText(_columnIndexOfBody)
          val _tmpContentType: String?
          if (_stmt.isNull(_columnIndexOfContentType)) {
            _tmpContentType = null
          } else {
            _tmpContentType = _stmt.getText(_columnIndexOfContentType)
          }
          val _tmpSavedAt: Long
          _tmpSavedAt = _stmt.getLong(_columnIndexOfSavedAt)
          _result = CachedResponse(_tmpCacheKey,_tmpUrl,_tmpBody,_tmpContentType,_tmpSavedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun clear(): Unit {
    val _sql: String = "DELETE FROM api_cache"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One step runs the whole DELETE, removing every cached row.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Every column maps directly to String, String? or Long, so no type converters are required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
