/*
 * Builds the Room database behind the offline cache: it creates, checks and clears the single
 * `api_cache` table and hands out its DAO. Room first asks `createOpenDelegate` for version 1 of
 * the schema. On a new database `createAllTables` runs, and on later opens `onValidateSchema`
 * compares the expected table with the one on disk. `onOpen` then starts the invalidation tracker,
 * which watches only `api_cache`. `cache()` gives back one shared `CachedResponseDao_Impl` for the
 * whole database.
 */
package net.lorrodor.cyneria.offline

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class OfflineDatabase_Impl : OfflineDatabase() {
  /**
   * Built on the first `cache()` call and reused after that, so every caller shares one DAO bound
   * to this database.
   */
  private val _cachedResponseDao: Lazy<CachedResponseDao> = lazy {
    CachedResponseDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first hash string here is the same value that `createAllTables` writes into
    // `room_master_table`.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "810dd28da6c7c364bbc38603f7a74ca7", "28c9800478d560a40125f38c40ee2207") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `api_cache` (`cache_key` TEXT NOT NULL, `url` TEXT NOT NULL, `body` TEXT NOT NULL, `content_type` TEXT, `saved_at` INTEGER NOT NULL, PRIMARY KEY(`cache_key`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // `INSERT OR REPLACE` on the fixed id keeps one identity row, so running this again
        // overwrites the row instead of adding a second one.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '810dd28da6c7c364bbc38603f7a74ca7')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `api_cache`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // This must run on each open, so queries that observe `api_cache` see changes made after
        // the connection opens.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsApiCache: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are name, SQL type, not-null and primary-key position. `cache_key` is key
        // column 1 and the others are 0, which matches `PRIMARY KEY(cache_key)` in the CREATE
        // statement.
        _columnsApiCache.put("cache_key", TableInfo.Column("cache_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsApiCache.put("url", TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsApiCache.put("body", TableInfo.Column("body", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Not-null is false only here, which matches `content_type` being the one column without
        // NOT NULL.
        _columnsApiCache.put("content_type", TableInfo.Column("content_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsApiCache.put("saved_at", TableInfo.Column("saved_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysApiCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesApiCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoApiCache: TableInfo = TableInfo("api_cache", _columnsApiCache, _foreignKeysApiCache, _indicesApiCache)
        val _existingApiCache: TableInfo = read(connection, "api_cache")
        // Any mismatch in columns, foreign keys or indices fails validation, and the message
        // prints the expected and found table side by side.
        if (!_infoApiCache.equals(_existingApiCache)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |api_cache(net.lorrodor.cyneria.offline.CachedResponse).
              | Expected:
              |""".trimMargin() + _infoApiCache + """
              |
              | Found:
              |""".trimMargin() + _existingApiCache)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    // There are no shadow or view tables, so the tracker reports changes only for `api_cache`.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "api_cache")
  }

  public override fun clearAllTables() {
    // `api_cache` is the only table, so clearing it empties all stored responses.
    super.performClear(false, "api_cache")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(CachedResponseDao::class, CachedResponseDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * The list comes back empty, so any schema change needs a manual migration or a rebuild.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun cache(): CachedResponseDao = _cachedResponseDao.value
}
