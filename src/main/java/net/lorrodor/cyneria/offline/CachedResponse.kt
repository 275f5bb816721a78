package net.lorrodor.cyneria.offline

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** One cached response, stored in the `api_cache` table. */
@Entity(tableName = "api_cache")
data class CachedResponse(
    @PrimaryKey @ColumnInfo(name = "cache_key") val cacheKey: String,
    val url: String,
    val body: String,
    @ColumnInfo(name = "content_type") val contentType: String?,
    @ColumnInfo(name = "saved_at") val savedAt: Long,
)
