/*
 * Supplies the Supabase server address and key, and builds one shared client on first use with the
 * Postgrest and Storage plugins and a Gson-based serializer for request bodies and replies.
 */
package net.lorrodor.cyneria.pages

import com.google.gson.Gson
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.SupabaseSerializer
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.storage.Storage
import kotlin.reflect.KType
import kotlin.reflect.javaType

/**
 * Supabase project used by the vehicle registration. The setting cyneria.server (system property or
 * CYNERIA_SERVER) points it at another server, as it does for RetrofitInstance.
 */
object Env {
    /**
     * This is a getter, so the system property, then the environment variable, then the default
     * are checked on every read. The client below reads it only once.
     */
    val SUPABASE_URL: String
        get() = System.getProperty("cyneria.server") ?: System.getenv("CYNERIA_SERVER") ?: "https://your-project.supabase.co"

    const val SUPABASE_KEY = "your-supabase-anon-key"
}

/**
 * The rows inserted are maps of mixed values (text, numbers, nulls), which Gson writes as they are.
 */
private object GsonSupabaseSerializer : SupabaseSerializer {
    /**
     * The type argument is ignored. Gson reflects on the value's runtime class, so a map of mixed
     * values is written entry by entry.
     */
    override fun <T : Any> encode(type: KType, value: T): String = Gson().toJson(value)

    /**
     * javaType needs this opt-in. It turns the KType into a Java Type, so generic targets such as
     * lists keep their element type for Gson.
     */
    @OptIn(ExperimentalStdlibApi::class)
    override fun <T : Any> decode(type: KType, value: String): T = Gson().fromJson(value, type.javaType)
}

/**
 * Built at first access and then reused. Kotlin's default lazy is synchronized, so concurrent
 * first uses still create one client, and later changes to the server setting do not reach it.
 */
val Supabase: SupabaseClient by lazy {
    createSupabaseClient(Env.SUPABASE_URL, Env.SUPABASE_KEY) {
        install(Postgrest)
        install(Storage)
        defaultSerializer = GsonSupabaseSerializer
    }
}
