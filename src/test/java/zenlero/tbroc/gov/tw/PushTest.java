/*
 * Robolectric tests of push messaging. A launch registers the device, and the registration intent
 * is handed to GCMIntentService, which logs "Reg: " with the id under the tag "@@@". The id then
 * reaches ReplacementServer.pushTokens. A received message is stored decoded in the "message"
 * preferences and shown as one notification titled with the app name that opens IndexActivity.
 */
package zenlero.tbroc.gov.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void launchRegistersAndSendsTheNewIdToTheReceiver() throws Exception {
		// Cleared first so the token at index 0 can only come from this launch.
		ReplacementServer.reset();
		LaunchTest.launch();
		String id = GCMRegistrar.getRegistrationId(context);
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		// The service is built directly and given the intent the launch started.
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(registration);
		boolean registered = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("@@@"))
			registered |= item.msg.equals("Reg: " + id);
		assertTrue(registered);
		// Waits up to 100 × 50 ms, that is 5 s, for the token to reach the server.
		for (int i = 0; i < 100 && ReplacementServer.pushTokens.isEmpty(); i++)
			Thread.sleep(50);
		assertTrue(id.length() > 0);
		assertEquals(id, ReplacementServer.pushTokens.get(0));
	}

	@Test
	public void messageIsKeptAndShownAsNotificationOpeningIndex() {
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
		// The message is percent-escaped with '+' for a space. The assertion below shows the text
		// stored after decoding.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "%E7%AF%80%E6%85%B6+now");
		service.onHandleIntent(push);
		// A delivery without a message changes nothing.
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE"));

		assertEquals("節慶 now", context.getSharedPreferences("message", Context.MODE_PRIVATE).getString("message", null));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only one notification exists, so the delivery without a message added none.
		assertEquals(1, shadowOf(manager).size());
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("節慶 now", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(IndexActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// A '%' that starts no escape leaves the message as it came.
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "50% off"));
		assertEquals("50% off", context.getSharedPreferences("message", Context.MODE_PRIVATE).getString("message", null));
	}
}
