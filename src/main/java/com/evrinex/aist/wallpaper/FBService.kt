/*
 * Turns each incoming Firebase Cloud Messaging message that carries a notification title into a
 * system notification that opens ViewActivity when tapped. The builder is filled first. On Android
 * O and later, a high-importance channel with lights and vibration is created and the builder is
 * pointed at it before building. The default notification sound is also played directly as a
 * ringtone. Every notification is posted under id 0, so a newer one replaces the one shown before.
 */
package com.evrinex.aist.wallpaper

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.faster.sportish.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import kaasdasdaspil.circasdasdularlayoutmanager.ViewActivity

class FBService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val intent = Intent(this, ViewActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Request code 0 with FLAG_UPDATE_CURRENT means every message shares one PendingIntent for
        // this same intent.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationBuilder = NotificationCompat.Builder(this, "Default")
        // Inside run, this is the builder, so the service context must be written as
        // this@FBService, while resources still resolves to the service.
        notificationBuilder.run {
            setColor(ContextCompat.getColor(this@FBService, android.R.color.transparent))
            setSmallIcon(R.mipmap.ic_launcher)
            setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            // Skips a message with no notification payload or no title.
            setContentTitle(remoteMessage.notification?.title ?: return)
            // The !! cannot fail here, because the line above already returned when notification
            // was null.
            setContentText(remoteMessage.notification!!.body)
            setAutoCancel(true)
            setContentIntent(pendingIntent)
            setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
        }

        val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // getRingtone may return null, in which case the safe call plays nothing.
        RingtoneManager.getRingtone(applicationContext, soundUri)?.play()

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from API 26, so older devices skip channel setup and
        // use the builder settings alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "Default channel",
                "NOTIFICATION_CHANNEL_NAME",
                NotificationManager.IMPORTANCE_HIGH)
            channel.run {
                enableLights(true)
                lightColor = resources.getColor(android.R.color.transparent)
                enableVibration(true)
                // The first value is the delay before vibrating; after that, values alternate
                // between on and off durations in milliseconds.
                vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            }
            notificationBuilder.setChannelId("Default channel")
            notificationManager.createNotificationChannel(channel)
        }
        val notification = notificationBuilder.build()
        // Assigning defaults replaces the flags rather than adding to them, leaving vibration as
        // the only default on the built notification.
        notification.defaults = Notification.DEFAULT_VIBRATE
        notificationManager.notify(0, notification)
    }
}
