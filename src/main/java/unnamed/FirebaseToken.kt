/*
 * Asks Firebase Messaging for the device's registration token in the background and logs it under
 * tag FCM, or logs a warning with the exception; the caller receives nothing back.
 */
package unnamed

import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging

fun getFcmToken() {
    FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
        if (!task.isSuccessful) {
            Log.w("FCM", "Fetching FCM registration token failed", task.exception)
            // Leaves only the listener, so task.result is never read for a failed task.
            return@addOnCompleteListener
        }

        val token = task.result
        Log.d("FCM", "Device Token: $token")
    }
}
