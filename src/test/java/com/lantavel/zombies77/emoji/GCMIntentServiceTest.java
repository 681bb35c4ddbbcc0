/*
 * Robolectric tests that feed GCM intents into GCMIntentService and check the resulting
 * notifications, vibration, backend request and log lines. deliver handles one intent, waits for
 * the background work, and returns the newest message logged under the service's tag. posted reads
 * a notification that the service posted under the tag "test".
 */
package com.lantavel.zombies77.emoji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import java.util.List;
import java.util.concurrent.FutureTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import push.PushBackend;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private String deliver(String action, String... extras) throws Exception {
		Intent intent = new Intent("com.google.android.c2dm.intent." + action);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		// The serial executor runs tasks in order, so once this empty task completes, every
		// AsyncTask queued before it has finished its background step.
		FutureTask<Void> done = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get();
		// Running the main looper delivers the onPostExecute callbacks that those tasks posted.
		shadowOf(Looper.getMainLooper()).idle();
		var logs = ShadowLog.getLogsForTag("GCM Tutorial::Service");
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	private Notification posted(int id) {
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification("test", id);
	}

	@Test
	public void pushedMessagesBecomeNotifications() throws Exception {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("other.app", "Main");
		// Makes another package's activity the top running task before the messages arrive.
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
		deliver("RECEIVE", "title", "Hi", "message", "Play", "packageApp", "com.example.app");
		deliver("RECEIVE", "title", "News", "message", "Read", "packageApp", "http://a.example");
		assertEquals("Hi", posted(1).extras.getString("android.title"));
		assertEquals("Play", posted(1).extras.getString("android.text"));
		// A bare package name is expected to open its store page, while the URL in the second
		// message is expected to open unchanged.
		assertEquals("market://details?id=com.example.app", shadowOf(posted(1).contentIntent).getSavedIntent().getDataString());
		assertEquals("http://a.example", shadowOf(posted(2).contentIntent).getSavedIntent().getDataString());
		assertEquals(1000, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
		// Waits just past five seconds, then expects every thread whose name starts with Timer to
		// have ended.
		Thread.sleep(5100);
		assertEquals(0, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer")).count());
	}

	@Test
	public void registrationsReachPushBackendAndLog() throws Exception {
		var backend = PushBackend.start(0);
		// These properties route plain-http connections through the local backend, which took a
		// free port because it was started with port 0.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + backend.getAddress().getPort());
		GCMIntentService.DEVICE_ID = "device1";
		GCMIntentService.PACKAGE_NAME = "com.example.app";
		// The expected text is the backend's TreeMap of package/device keys to tokens, which is
		// the body it sends back.
		assertEquals("{com.example.app/device1=token1}", deliver("REGISTRATION", "registration_id", "token1"));
		backend.stop(0);
		// With the backend stopped, the request fails, and the logged text is expected to be NULL.
		assertEquals("NULL", deliver("REGISTRATION", "registration_id", "token2"));
		assertEquals("onUnregistered", deliver("REGISTRATION", "unregistered", "token2"));
		assertEquals("onError: errorId=TIMEOUT", deliver("REGISTRATION", "error", "TIMEOUT"));
	}
}
