/*
 * Defines the single on-device Room database that holds the api_cache table and exposes its DAO
 * through a lazily created shared instance.
 */
package net.lorrodor.cyneria.offline

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/** App-wide Room database holding the offline response cache. */
@Database(entities = [CachedResponse::class], version = 1, exportSchema = false)
abstract class OfflineDatabase : RoomDatabase() {
    abstract fun cache(): CachedResponseDao

    companion object {
        @Volatile private var INSTANCE: OfflineDatabase? = null

        /**
         * Double-checked locking builds at most one instance. The application context is used so
         * that no Activity is retained.
         */
        fun get(context: Context): OfflineDatabase =
            INSTANCE ?: synchronized(this) {
                // After a schema version change, all tables are dropped and recreated, so cached
                // responses are lost.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    OfflineDatabase::class.java,
                    "offline_cache.db",
                ).fallbackToDestructiveMigration(true).build().also { INSTANCE = it }
            }
    }
}
