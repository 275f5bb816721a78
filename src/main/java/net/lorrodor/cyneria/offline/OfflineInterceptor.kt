package net.lorrodor.cyneria.offline

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.IOException
import java.security.MessageDigest

/**
 * Makes the app read-able offline. Reads fall back to the last saved copy; writes are blocked.
 *
 *  - Online  → try the network; if it fails and a GET has a saved copy, serve that.
 *  - Offline → serve the saved copy for reads; throw OfflineException for writes.
 *
 * Saved-copy rules:
 *  - GETs only — a write never reuses a previous response (that would look like it succeeded).
 *  - Never blocks a request waiting for the network — only replays copies already on the device.
 */
class OfflineInterceptor(context: Context) : Interceptor {

    private val appContext = context.applicationContext
    /**
     * Lazy, so the database is opened only when a GET first needs it; writes never touch it.
     */
    private val dao by lazy { OfflineDatabase.get(appContext).cache() }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Saved copies are GET-only. Mutations are blocked offline so they can't look successful.
        if (request.method != "GET") {
            if (!NetworkMonitor.isOnlineNow(appContext)) {
                showToast(WRITE_BLOCKED)
                throw OfflineException(WRITE_BLOCKED)
            }
            // Online writes pass straight through and are never saved.
            return chain.proceed(request)
        }

        // Computed once, because both the offline path and the network-failure fallback below look
        // up the same key.
        val key = cacheKey(request)

        // Offline → straight to a saved copy. Never wait for the network to come back.
        if (!NetworkMonitor.isOnlineNow(appContext)) {
            return fromCache(request, key) ?: throw OfflineException(NOT_SAVED)
        }

        // Online → network first. If it fails and we have a saved copy, fall back to that.
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            // Only an IOException falls back. An HTTP error response such as 500 is returned as is
            // and never replaced by a saved copy. The copy is served as saved, not saved again.
            return fromCache(request, key) ?: throw e
        }

        return saveIfJson(response, key)
    }

    /** Saves a GET JSON response so it can be read offline later. Always returns a readable response. */
    private fun saveIfJson(response: Response, key: String): Response {
        val body = response.body ?: return response
        val contentType = body.contentType()

        // Only successful JSON responses are saved.
        if (!response.isSuccessful || contentType?.subtype?.contains("json", ignoreCase = true) != true) {
            return response
        }

        // string() reads the whole body into memory and consumes it, which is why a new response
        // is always built below.
        val text = body.string()
        // Bodies over 2,000,000 chars are still returned but not saved.
        if (text.length <= MAX_SAVED_CHARS) {
            try {
                dao.put(
                    CachedResponse(
                        cacheKey = key,
                        url = response.request.url.toString(),
                        body = text,
                        contentType = contentType.toString(),
                        savedAt = System.currentTimeMillis()
                    )
                )
            } catch (e: Exception) {
                // A failed save is logged only; the caller still gets the response.
                Log.w(TAG, "Couldn't save response for offline use", e)
            }
        }

        // Rebuild the response — we've consumed the original body to save it.
        return response.newBuilder()
            .body(text.toResponseBody(contentType))
            .build()
    }

    private fun fromCache(request: Request, key: String): Response? {
        val cached = try {
            dao.get(key)
        } catch (e: Exception) {
            Log.w(TAG, "Couldn't read offline copy", e)
            // A read failure counts as having no saved copy.
            null
        } ?: return null

        Log.d(TAG, "Offline: serving saved copy of ${request.url}")
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(200)
            .message("OK (saved copy)")
            .header("X-Offline-Cache", "true")
            .header("X-Offline-Saved-At", cached.savedAt.toString())
            .body(
                cached.body.toResponseBody(
                    cached.contentType?.let { it.toMediaTypeOrNull() }
                )
            )
            .build()
    }

    /** sha256(auth-token | url) — per-user isolation with no credentials stored in the DB. */
    private fun cacheKey(request: Request): String {
        // Requests without Authorization share the "guest" keys. A new token means copies saved
        // under the old one are no longer found.
        val auth = request.header("Authorization") ?: "guest"
        return sha256("$auth|${request.url}")
    }

    private fun sha256(value: String): String = MessageDigest.getInstance("SHA-256")
        .digest(value.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }

    // Throttled so a burst of blocked calls shows one toast.
    private fun showToast(message: String) {
        val now = System.currentTimeMillis()
        // The 3,000 ms window is kept in the companion, so it is shared by every interceptor
        // instance.
        if (now - lastToastAt < 3_000) return
        lastToastAt = now
        // Posted to the main looper because intercept runs on an OkHttp worker thread.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(appContext, message, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        private const val MAX_SAVED_CHARS = 2_000_000

        const val NOT_SAVED =
            "You're offline, and this hasn't been opened before. Connect to the internet to load it."
        const val WRITE_BLOCKED = "You're offline. Connect to the internet to send this."
        private const val TAG = "OfflineInterceptor"

        @Volatile
        private var lastToastAt = 0L
    }
}
