/*
 * Builds the parts of local notifications: builders set up with or without a channel, a tap
 * target, and a route to this app's system settings page. Both builders set the same auto-cancel
 * flag, small icon and accent colour, so notifications look alike with or without a channel. The
 * channel variant also registers the channel before building. createPendingIntent picks the screen
 * to open when it is called, so it should be called when the notification is posted.
 */
package com.meltatec.teflylife.jop

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ui.HomeActivity
import com.meltatec.teflylife.ui.splash.SplashActivity
import com.onemenaapp.teflylife.R

object NotificationHelper {
  fun createNotificationBuilder(context: Context): NotificationCompat.Builder {
    return NotificationCompat.Builder(context).apply {
      setAutoCancel(true)
      setSmallIcon(R.drawable.ic_stat_onesignal_default)
      setColor(ContextCompat.getColor(context, R.color.colorAccentPast))
    }
  }

  fun isNotificationEnabled(context: Context): Boolean {
    return NotificationManagerCompat.from(context).areNotificationsEnabled()
  }

  fun openAppSettings(context: Context) {
    val intent = Intent()
    // Starting an activity from a non-Activity context, such as a worker's application context,
    // needs a new task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
    // Produces the URI package:<packageName>, which the details screen uses to show this app.
    intent.data = Uri.fromParts("package", context.packageName, null)
    context.startActivity(intent)
  }

  fun createChannelNotificationBuilder(
    context: Context,
    channel: NotificationChannel
  ): NotificationCompat.Builder {
    val notificationManager = context.getSystemService(
      Context.NOTIFICATION_SERVICE
    ) as NotificationManager
    // Registering an existing channel id again does not change its importance, so the user's
    // settings for that channel stay in force.
    notificationManager.createNotificationChannel(channel)
    val nb = NotificationCompat.Builder(context, channel.id)
    nb.setAutoCancel(true)
    nb.setSmallIcon(R.drawable.ic_stat_onesignal_default)
    nb.setColor(ContextCompat.getColor(context, R.color.colorAccentPast))
    return nb
  }

  fun createPendingIntent(
    context: Context,
    requestCode: Int,
    redirectUrl: String,
    type: String,
    tag: String? = null
  ): PendingIntent? {
    val intent = Intent()
    // A tap goes to HomeActivity once the home screen has been started in this process, and
    // otherwise to SplashActivity; the redirect URL goes along in the extras.
    if (App.getInstance().hasHomeStarted()) {
      intent.setClass(context, HomeActivity::class.java)
    } else {
      intent.setClass(context, SplashActivity::class.java)
    }
    intent.putExtra("teflylife_redirect_url", redirectUrl)
    intent.putExtra("notification_type", type)
    if (tag != null) {
      intent.putExtra("notification_tag", tag)
    }
    // Intents that differ only in extras share one PendingIntent per request code, and
    // FLAG_UPDATE_CURRENT overwrites its extras. From Android 12 a PendingIntent must say whether
    // it is mutable.
    return PendingIntent.getActivity(
      context,
      requestCode,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
  }
}
