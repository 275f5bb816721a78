/*
 * Stores, looks up and wipes cached responses in the api_cache table; put overwrites any row that
 * already has the same cache_key.
 */
package net.lorrodor.cyneria.offline

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CachedResponseDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun put(item: CachedResponse)

    @Query("SELECT * FROM api_cache WHERE cache_key = :cacheKey LIMIT 1")
    fun get(cacheKey: String): CachedResponse?

    @Query("DELETE FROM api_cache")
    fun clear()
}
