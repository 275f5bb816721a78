/*
 * Receives Firebase Cloud Messaging callbacks and posts any message with a notification payload as
 * a system notification that opens MainActivity; other messages are dropped and new tokens only
 * reach the superclass.
 */
package net.lorrodor.cyneria.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import net.lorrodor.cyneria.MainActivity
import net.lorrodor.cyneria.R

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {


    // Called when a message is received; shows it if it carries a notification

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The title falls back to "Notification" and the body to an empty string when the payload
        // omits them.
        remoteMessage.notification?.let {
            sendNotification(it.title ?: "Notification", it.body ?: "")
        }
    }


    // Called when a new token for the device is generated

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }


     // Method to create and display a notification

    private fun sendNotification(title: String, messageBody: String) {
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // FLAG_IMMUTABLE is mandatory when targeting Android 12 or later; FLAG_ONE_SHOT allows the
        // intent to be sent only once.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
        // The builder and the channel must share this id, otherwise Android 8 and later do not
        // show the notification.
        val channelId = "default_channel_id"
        // The notification sound, not the ringtone.
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.cyneria)
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true) // Remove the notification when tapped
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android 8; recreating an existing channel is harmless, so this
        // runs on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "General Notifications",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build())
    }

}
