/*
 * Builds a Retrofit client for the server API and hands out typed service interfaces from it. Each
 * accessor calls getInstance, which assembles a fresh OkHttp client with token injection, request
 * logging, the offline interceptor and a network-side cache header rewrite. It then picks the base
 * URL from an override setting or the saved subdomain. The only state kept between calls is the
 * shared HTTP cache and the last computed BASE_DOMAIN and BASE_URL. So the token and subdomain
 * used are whatever the preferences hold at the moment of each call or request.
 */
package net.lorrodor.cyneria

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log

import java.io.File
import java.util.concurrent.TimeUnit

import net.lorrodor.cyneria.offline.OfflineInterceptor
import net.lorrodor.cyneria.services.AmenityService
import net.lorrodor.cyneria.services.AuthService
import net.lorrodor.cyneria.services.BillService
import net.lorrodor.cyneria.services.BulletinService
import net.lorrodor.cyneria.services.CollectionService
import net.lorrodor.cyneria.services.ConcernCategoryService
import net.lorrodor.cyneria.services.ConcernService
import net.lorrodor.cyneria.services.DeedOfSaleService
import net.lorrodor.cyneria.services.FeatureService
import net.lorrodor.cyneria.services.FinancialService
import net.lorrodor.cyneria.services.GatePassService
import net.lorrodor.cyneria.services.ModeOfPaymentService
import net.lorrodor.cyneria.services.NotificationService
import net.lorrodor.cyneria.services.PasswordService
import net.lorrodor.cyneria.services.PaymentRequestService
import net.lorrodor.cyneria.services.PetService
import net.lorrodor.cyneria.services.PropertyContactService
import net.lorrodor.cyneria.services.PropertyPolicyService
import net.lorrodor.cyneria.services.PropertyService
import net.lorrodor.cyneria.services.SOACyneriaService
import net.lorrodor.cyneria.services.SubCategoryService
import net.lorrodor.cyneria.services.UnitService
import net.lorrodor.cyneria.services.UserService
import net.lorrodor.cyneria.services.VehicleService
import net.lorrodor.cyneria.services.ViolationService
import net.lorrodor.cyneria.services.VisitorService
import net.lorrodor.cyneria.services.WorkpermitService
import net.lorrodor.cyneria.sharedprefs.AuthPrefs
import net.lorrodor.cyneria.sharedprefs.SubdomainPrefs

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitInstance {

    /**
     * Empty until the first getInstance call; each call overwrites it with the domain it chose, so
     * readers see the value from the most recent call.
     */
    var BASE_DOMAIN: String = ""
    /**
     * Always BASE_DOMAIN followed by "/api/v1/" once getInstance has run.
     */
    var BASE_URL: String = ""
    /**
     * Guarded by the object's monitor in getInstance, and replaced only when the cache directory
     * differs from the one it points at.
     */
    private var sharedCache: Cache? = null

    /**
     * Every call builds a new client and rereads the subdomain and token source, so a
     * subdomain saved since the last call takes effect on the next service accessor call. The
     * clients share one cache: two caches over the same files race on their temp files and fail calls.
     */
    fun getInstance(context: Context): Retrofit {

        val logging = HttpLoggingInterceptor { message ->
            Log.d("API_LOG", message)
        }.apply {
            // BASIC logs the request line and the response status, never bodies (passwords, tokens); the
            // Authorization header value is masked too.
            level = HttpLoggingInterceptor.Level.BASIC
            redactHeader("Authorization")
        }

        // Auth interceptor (token auto inject)
        val tokenInterceptor = Interceptor { chain ->
            val original = chain.request()
            // Read per request rather than per client, so a token saved or cleared after the
            // client was built applies to its next request.
            val token = AuthPrefs.getToken(context)

            val requestBuilder = original.newBuilder()

            // A null or blank token sends the request with no Authorization header at all, rather
            // than a bare "Bearer ".
            if (!token.isNullOrBlank()) {
                requestBuilder.addHeader(
                    "Authorization",
                    "Bearer $token"
                )
            }

            chain.proceed(requestBuilder.build())
        }

        // Network interceptor (offline cache)
        val cacheInterceptor = Interceptor { chain ->
            var request = chain.request()

            // If online → use network & refresh cache
            request = if (hasNetwork(context)) {
                // header() replaces any Cache-Control the request already carried, so the caller's
                // own cache directives are dropped here. Online, a cached response counts as fresh
                // for 60 seconds; offline, only a cached response is accepted, and it may be up to
                // 86400 seconds (24 hours) stale.
                request.newBuilder()
                    .header("Cache-Control", "public, max-age=60")
                    .build()
            } else {
                // If offline → force use cache
                request.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=86400")
                    .build()
            }
            chain.proceed(request)
        }

        // 10 × 1024 × 1024 = 10,485,760 bytes; OkHttp evicts older entries once the stored
        // responses pass this size.
        val cacheSize = 10L * 1024L * 1024L // 10 MB
        val cacheDir = File(context.cacheDir, "http_cache")
        // The lock makes concurrent first calls agree on a single Cache. A later call with the
        // same cacheDir reuses it, while a different directory gets a new Cache that then becomes
        // the shared one.
        val cache = synchronized(this) {
            sharedCache?.takeIf { it.directory == cacheDir } ?: Cache(
                cacheDir,
                cacheSize
            ).also { sharedCache = it }
        }

        // Application interceptors run in the order added, so the logger sees the request after
        // the token is attached and redacts that header. The cache interceptor is a network
        // interceptor and runs only when a request actually goes out to the network. Each timeout
        // allows 120 seconds.
        val client = OkHttpClient.Builder()
            .cache(cache)
            .addInterceptor(tokenInterceptor)
            .addInterceptor(logging)
            .addInterceptor(OfflineInterceptor(context))
            .addNetworkInterceptor(cacheInterceptor)
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .build()

        // Load subdomain dynamically from SharedPreferences
        val subdomain = SubdomainPrefs.getSubdomain(context)

        // The setting cyneria.server (system property or CYNERIA_SERVER) points the app at another server.
        BASE_DOMAIN = System.getProperty("cyneria.server") ?: System.getenv("CYNERIA_SERVER") ?: if (!subdomain.isNullOrBlank()) {
            "https://${subdomain}.lorrodor.net"
        } else {
            "https://lorrodor.net"
        }

        BASE_URL = "$BASE_DOMAIN/api/v1/"

        // Logged on every call, since each accessor call rebuilds the instance.
        Log.d("RetrofitInstance", "Base URL: $BASE_URL")

        // Gson converts request and response bodies to and from the service types.
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Each accessor below builds a new client and Retrofit for its one service object. A held
     * service keeps the base URL and client from when it was created, so call the accessor again
     * after the subdomain changes.
     */
    fun features(context: Context): FeatureService =
        getInstance(context).create(FeatureService::class.java)

    fun auth(context: Context): AuthService =
        getInstance(context).create(AuthService::class.java)

    fun user(context: Context): UserService =
        getInstance(context).create(UserService::class.java)

    fun units(context: Context): UnitService =
        getInstance(context).create(UnitService::class.java)

    fun property(context: Context): PropertyService =
        getInstance(context).create(PropertyService::class.java)

    fun financialStats(context: Context): FinancialService =
        getInstance(context).create(FinancialService::class.java)

    fun cyneriaSoa(context: Context): SOACyneriaService =
        getInstance(context).create(SOACyneriaService::class.java)

    fun bulletin(context: Context): BulletinService =
        getInstance(context).create(BulletinService::class.java)

    fun workpermit(context: Context): WorkpermitService =
        getInstance(context).create(WorkpermitService::class.java)

    fun subcategory(context: Context): SubCategoryService =
        getInstance(context).create(SubCategoryService::class.java)

    fun deedofsale(context: Context): DeedOfSaleService =
        getInstance(context).create(DeedOfSaleService::class.java)

    fun violation(context: Context): ViolationService =
        getInstance(context).create(ViolationService::class.java)

    fun concern(context: Context): ConcernService =
        getInstance(context).create(ConcernService::class.java)

    fun concernCategory(context: Context): ConcernCategoryService =
        getInstance(context).create(ConcernCategoryService::class.java)

    fun notification(context: Context): NotificationService =
        getInstance(context).create(NotificationService::class.java)

    fun amenity(context: Context): AmenityService =
        getInstance(context).create(AmenityService::class.java)

    fun pet(context: Context): PetService =
        getInstance(context).create(PetService::class.java)

    fun propertyPolicy(context: Context): PropertyPolicyService =
        getInstance(context).create(PropertyPolicyService::class.java)

    fun vehicle(context: Context): VehicleService =
        getInstance(context).create(VehicleService::class.java)

    fun gatepass(context: Context): GatePassService =
        getInstance(context).create(GatePassService::class.java)

    fun bills(context: Context): BillService =
        getInstance(context).create(BillService::class.java)

    fun visitor(context: Context): VisitorService =
        getInstance(context).create(VisitorService::class.java)

    fun propertyContact(context: Context): PropertyContactService =
        getInstance(context).create(PropertyContactService::class.java)

    fun modeOfPayment(context: Context): ModeOfPaymentService =
        getInstance(context).create(ModeOfPaymentService::class.java)

    fun paymentRequest(context: Context): PaymentRequestService =
        getInstance(context).create(PaymentRequestService::class.java)

    fun collection(context: Context): CollectionService =
        getInstance(context).create(CollectionService::class.java)

    fun password(context: Context): PasswordService =
        getInstance(context).create(PasswordService::class.java)

    // Check if device is online
    private fun hasNetwork(context: Context): Boolean {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // activeNetworkInfo is null when there is no active network, which yields false.
        val network = cm.activeNetworkInfo
        // A network that is still connecting counts as online, so the request takes the 60-second
        // header path.
        return network?.isConnectedOrConnecting == true
    }
}
