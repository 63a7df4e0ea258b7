/*
 * Robolectric tests for how FBService turns incoming messages into notifications and sound. The
 * receive helper creates the one service the manifest registers for the messaging event action and
 * hands it a RemoteMessage built from gcm.n.-prefixed fields. One test checks the text, channel
 * importance, icon, sound and tap target; the other checks which fields must be present for a
 * notification to post.
 */
package com.evrinex.aist.wallpaper

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.provider.Settings
import com.google.firebase.messaging.RemoteMessage
import kaasdasdaspil.circasdasdularlayoutmanager.ViewActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class FBServiceTest {
    private val application = RuntimeEnvironment.getApplication()
    private val notificationManager = application.getSystemService(NotificationManager::class.java)!!

    private fun receive(vararg fields: Pair<String, String>) {
        // single() fails the test if no service, or more than one, handles the action.
        val service = application.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT"), 0).single().serviceInfo.name
        // create() runs the service's onCreate before the message is delivered.
        Robolectric.buildService(Class.forName(service) as Class<FBService>).create().get().onMessageReceived(RemoteMessage(Bundle().apply { fields.forEach { putString("gcm.n." + it.first, it.second) } }))
    }

    @Test
    fun postsNotificationThatOpensViewActivity() {
        // Registering media info lets the shadow player accept the default notification sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(application, Settings.System.DEFAULT_NOTIFICATION_URI), ShadowMediaPlayer.MediaInfo())
        application.getSystemService(AudioManager::class.java)!!.setStreamVolume(AudioManager.STREAM_RING, 1, 0)
        lateinit var player: MediaPlayer
        // Captures the player the service creates; reading player later throws if none was made.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        receive("e" to "1", "title" to "Title", "body" to "Body")

        assertTrue(player.isPlaying)
        val notification = shadowOf(notificationManager).getNotification(0)
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notificationManager.getNotificationChannel(notification.channelId).importance)
        assertEquals("ic_launcher", application.resources.getResourceEntryName(notification.smallIcon.resId))
        // Makes startActivity fail unless the intent resolves to a declared activity.
        shadowOf(application).checkActivities(true)
        notification.contentIntent.send()
        val intent = shadowOf(application).nextStartedActivity
        assertEquals(ViewActivity::class.java.name, intent.component!!.className)
        // Drives the activity through its start-up lifecycle to prove it launches.
        Robolectric.buildActivity(ViewActivity::class.java, intent).setup()
    }

    @Test
    fun messageWithoutTitlePostsNothingAndNoSoundStillPosts() {
        // Neither an empty message nor one with only e posts anything, yet adding a title posts
        // even without registered sound media.
        receive()
        receive("e" to "1")
        assertTrue(notificationManager.activeNotifications.isEmpty())
        receive("e" to "1", "title" to "Title")
        assertEquals(1, notificationManager.activeNotifications.size)
    }
}
