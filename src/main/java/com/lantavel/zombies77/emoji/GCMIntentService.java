/*
 * Handles push-messaging callbacks for the app. On registration it stores the token and context,
 * then sends the device id, package name and token to a remote endpoint through a ServiceListener
 * task. On each message it builds a notification from the extras "title", "message" and
 * "packageApp", vibrates, posts it under a counter kept in shared preferences, and wakes the
 * screen for five seconds. DEVICE_ID and PACKAGE_NAME are read here but never assigned in this
 * class, so they are sent as whatever other code has set, possibly null.
 */
package com.lantavel.zombies77.emoji;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.connect.service.HttpParameter;
import com.connect.service.HttpRequest;
import com.connect.service.ServiceListener;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class GCMIntentService extends GCMBaseIntentService {
	@SuppressWarnings("hiding")
	private static final String TAG = "GCM Tutorial::Service";
	public static String DEVICE_ID;
	public static String PACKAGE_NAME;
	/**
	 * Written in onRegistered and read later by serviceUpdate.
	 */
	private static String DEVICETOKEN;
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Kept from onRegistered so that UpdateDeviceAccessToken can build its ServiceListener.
	 */
	private Context context;
	Vibrator vibrator;

	public GCMIntentService() {
		// The base class is given SENDER_ID as the sender to register with.
		super(SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "onRegistered");
		Log.i(TAG, "onRegistered: DEVICE_ID=" + DEVICE_ID);
		Log.i(TAG, "onRegistered: PACKAGE_NAME=" + PACKAGE_NAME);
		// The token and context must be stored before UpdateDeviceAccessToken runs, since
		// serviceUpdate and the listener read these fields.
		DEVICETOKEN = registrationId;
		this.context = context;
		UpdateDeviceAccessToken();
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "onUnregistered");
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onMessage(Context context, Intent intent) {
		Notification notification;
		Bundle b = intent.getExtras();
		String message = b.getString("message");
		String title = b.getString("title");
		String packageApp = b.getString("packageApp");
		Intent notificationIntent;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Package of the topmost running task, compared with the app's own package below.
		String packageName = am.getRunningTasks(1).get(0).topActivity
				.getPackageName();
		if (packageApp.startsWith("http")) {
			notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageApp));
		} else {
			notificationIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + packageApp));
		}
		PendingIntent contentIntent;

		if (!"com.lantavel.zombies77.emoji".equals(packageName)) {
			contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		} else {
			contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		}

		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.ic_push);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setContentIntent(contentIntent);
		notification = builder.getNotification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
		notification.defaults |= Notification.DEFAULT_SOUND;

		vibrator = (Vibrator) this
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(1000);

		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The counter is read, incremented and saved before notifying. For example, a stored 4
		// gives id 5, which is then saved, so each message gets a new id under the tag "test" and
		// does not replace the earlier one.
		int i = getId();
		i++;
		setId(i);
		notificationManager.notify("test", i, notification);

		// Turn the screen on and release the wake lock after five seconds
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, not just keeps it
		// on.
		PowerManager.WakeLock wakeLock = pm
				.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"GCM_PUSH");
		wakeLock.acquire();
		// The timer releases the lock after 5000 ms and then cancels itself, which ends the
		// timer's thread.
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				wakeLock.release();
				timer.cancel();
			}
		};
		timer.schedule(timerTask, 5000);
	}


	@Override
	protected void onError(Context context, String errorId) {
		Log.e(TAG, "onError: errorId=" + errorId);
	}

	private void UpdateDeviceAccessToken() {
		// No dialog is shown. The task's only work is serviceUpdate, started by connect(null).
		ServiceListener<Void> update = new ServiceListener<Void>(context);
		update.setDialog(false);
		update.setTaskListener(new ServiceListener.OnTaskExecute<Void>() {

			@Override
			public void onTaskStart() {

			}

			@Override
			public void onTaskComplete(Void result) {

			}

			@Override
			public Void onTaskProcess() {
				return serviceUpdate();
			}

		});
		update.connect(null);
	}

	/**
	 * Posts the three fields and only logs the reply; it returns null to satisfy the Void result
	 * type.
	 */
	public Void serviceUpdate() {
		HttpParameter parms = new HttpParameter();
		parms.setParam("deviceId", DEVICE_ID);
		parms.setParam("packageApp", PACKAGE_NAME);
		parms.setParam("deviceToken", DEVICETOKEN);
		String result = HttpRequest.Request(
				"http://push4.push-service.example/api/updateDeviceDetail.php", parms, HttpRequest.POST);
		// A null reply, the text "null" and an empty string are all logged as "NULL".
		if (result != null && !result.equals("null") && !result.equals("")) {
			try {
				Log.e(TAG, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "NULL");
		}
		return null;
	}

	private void setId(int i) {
		// Shares the "PUSH" file and "id" key with getId, which defaults to 0, so the first
		// notification gets id 1.
		SharedPreferences s = getSharedPreferences("PUSH", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = s.edit();
		e.putInt("id", i);
		e.commit();
	}

	private int getId() {
		SharedPreferences s = getSharedPreferences("PUSH", Context.MODE_PRIVATE);
		return s.getInt("id", 0);
	}

}
