/*
 * Schedules local notifications through AlarmManager and shows them when the alarm fires.
 * AndroidNotificationCreate puts the notification's number and texts into the extras of a
 * broadcast Intent aimed at this receiver. It registers that Intent as a PendingIntent keyed by
 * the number. When the alarm fires, onReceive reads the extras back, builds the notification and
 * posts it under the same number. AndroidNotificationCancel builds a matching PendingIntent from
 * the number to find and cancel the alarm, and can also remove the posted notification, because
 * both use that number as the id.
 */
package com.jalrorel.game.lod;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * The game's local notifications: AlarmManager wakes this receiver at the time asked for, and it
 * shows the notification. Times and periods are in seconds.
 */
public class AndroidNotifications extends BroadcastReceiver
{
	/**
	 * The channel that onReceive creates on Android 8 and later and that every notification is
	 * posted to.
	 */
	private static final String CHANNEL_ID = "game";
	/**
	 * Keys written by AndroidNotificationCreate and read back by onReceive. If one side is renamed
	 * alone, onReceive gets null texts, false for defaults and id 0.
	 */
	private static final String EXTRA_ID = "id";
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_MESSAGE = "message";
	private static final String EXTRA_TICKER = "ticker";
	private static final String EXTRA_CONTENT_TEXT = "contentText";
	private static final String EXTRA_CONTENT_INFO = "contentInfo";
	private static final String EXTRA_DEFAULTS = "defaults";

	/**
	 * Shows notification ianum after ime seconds, and again every iLTIperiod seconds when that is
	 * above 0. A new call with the same id replaces the earlier one.
	 */
	public static void AndroidNotificationCreate(String title, int ianum, int ime, String imessage, String icticker, String icontenttext, String icontentinfo, int iLTIperiod, boolean idefaults)
	{
		Context ctx = s4eVSE.ONA;
		Intent intent = new Intent(ctx, AndroidNotifications.class);
		intent.putExtra(EXTRA_ID, ianum);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_MESSAGE, imessage);
		intent.putExtra(EXTRA_TICKER, icticker);
		intent.putExtra(EXTRA_CONTENT_TEXT, icontenttext);
		intent.putExtra(EXTRA_CONTENT_INFO, icontentinfo);
		intent.putExtra(EXTRA_DEFAULTS, idefaults);
		// Intents that differ only in extras match each other, so the request code ianum is what
		// keeps notifications apart. A second call with the same number finds the existing
		// PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras.
		PendingIntent pi = PendingIntent.getBroadcast(ctx, ianum, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// The long literal makes the product long, so large delays do not overflow int. For
		// example, ime = 3600 gives now + 3,600,000 ms.
		long when = System.currentTimeMillis() + ime * 1000L;
		// A period of 0 or less schedules one alarm. A period of 86400, for example, repeats every
		// 86,400,000 ms, i.e. daily.
		if(iLTIperiod > 0)am.setRepeating(AlarmManager.RTC_WAKEUP, when, iLTIperiod * 1000L, pi);
		else am.set(AlarmManager.RTC_WAKEUP, when, pi);
	}

	/**
	 * Cancels the alarm of notification iid; when ii is not 0 it also takes the notification off
	 * the screen if it is shown.
	 */
	public static void AndroidNotificationCancel(int iid, int ii)
	{
		Context ctx = s4eVSE.ONA;
		// The Intent has no extras but still matches the one scheduled, since extras are not
		// compared. FLAG_NO_CREATE returns null when nothing is scheduled under iid, instead of
		// creating a PendingIntent.
		PendingIntent pi = PendingIntent.getBroadcast(ctx, iid, new Intent(ctx, AndroidNotifications.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if(pi != null)
		{
			((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
			// Also removes the PendingIntent itself, so a later lookup with FLAG_NO_CREATE gives
			// null.
			pi.cancel();
		}
		// onReceive posts the notification under the same number, so iid removes it. This runs
		// even when no alarm was found.
		if(ii != 0)((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(iid);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26; on older versions NotificationCompat ignores the
		// channel id.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));

		// This may be null, and then the notification opens nothing when tapped. All notifications
		// share request code 0, so they share one content PendingIntent.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		NotificationCompat.Builder nb = new NotificationCompat.Builder(context, CHANNEL_ID)
			.setSmallIcon(context.getApplicationInfo().icon)
			.setContentTitle(intent.getStringExtra(EXTRA_TITLE))
			.setContentText(intent.getStringExtra(EXTRA_CONTENT_TEXT))
			.setStyle(new NotificationCompat.BigTextStyle().bigText(intent.getStringExtra(EXTRA_MESSAGE)))
			.setTicker(intent.getStringExtra(EXTRA_TICKER))
			.setContentInfo(intent.getStringExtra(EXTRA_CONTENT_INFO))
			.setAutoCancel(true);
		if(launch != null)nb.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		if(intent.getBooleanExtra(EXTRA_DEFAULTS, false))nb.setDefaults(NotificationCompat.DEFAULT_ALL);
		// A missing id falls back to 0. Posting under an id already shown replaces that
		// notification.
		nm.notify(intent.getIntExtra(EXTRA_ID, 0), nb.build());
	}
}
