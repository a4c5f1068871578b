/*
 * Checks background notifications. The notifications switch enqueues unique periodic work that
 * fetches the notifications endpoint and posts unread items once each. PushService handles an
 * incoming message or a new token, and a package update posts a notice. setUp starts the test
 * server, reports the network as available and grants POST_NOTIFICATIONS so posting is allowed.
 */
package com.android.eloto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.background.systemalarm.RescheduleReceiver;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.SettingsConsumer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.network(true);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        notifications = app.getSystemService(NotificationManager.class);
    }

    /**
     * Reads the WorkInfos under the unique work name, waiting at most 10 seconds on the future.
     */
    private List<WorkInfo> work() throws Exception {
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("eloto-notifications").get(10, TimeUnit.SECONDS);
    }

    @Test
    public void switchOnPollsEveryFifteenMinutesAndPostsUnreadOnceAndSwitchOffStops() throws Exception {
        // Of three entries, n3 is marked read, so only two should be posted; n2 carries its text
        // under body instead of message, and n1's link is relative.
        TestSupport.replies.put("GET /api/notifications", TestSupport.Reply.json("{\"notifications\":["
                + "{\"id\":\"n1\",\"title\":\"Paiement\",\"message\":\"Reçu\",\"link\":\"/messages/1\"},"
                + "{\"id\":\"n2\",\"title\":\"Rappel\",\"body\":\"Demain\"},"
                + "{\"id\":\"n3\",\"title\":\"Lu\",\"read\":true}]}"));
        MainActivity activity = TestSupport.launch(null).get();
        // Accepting true alone is not enough here: the test presses Activer before it expects the
        // confirmation toast.
        new SettingsConsumer(activity, (byte) 1).accept(true);
        TestSupport.find("Activer").performClick();
        assertEquals("Notifications périodiques activées", ShadowToast.getTextOfLatestToast());
        List<WorkInfo> enqueued = work();
        assertEquals(1, enqueued.size());
        // 15 minutes is 900000 ms, the interval at which the work repeats.
        assertEquals(TimeUnit.MINUTES.toMillis(15), enqueued.get(0).getPeriodicityInfo().getRepeatIntervalMillis());
        // The work survives a reboot: WorkManager's receiver answers BOOT_COMPLETED and schedules its job again.
        assertTrue(app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()), 0).stream()
                .anyMatch(receiver -> receiver.activityInfo.name.equals(RescheduleReceiver.class.getName())));

        // WorkManager runs the worker at once, its network constraint being met.
        TestSupport.idleUntil(() -> TestSupport.requests.stream().anyMatch(r -> r.startsWith("GET /api/notifications?limit=5")));
        TestSupport.idleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 2);
        // Each notification is posted with no tag and with the hash code of its id as its number,
        // so it can be looked up by "n1".hashCode().
        Notification first = shadowOf(notifications).getNotification(null, "n1".hashCode());
        assertEquals("Paiement", first.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(first.contentIntent).getSavedIntent();
        // The relative link /messages/1 is resolved against the site's home to a full URL, and the
        // flags deliver the tap to an already running activity instead of stacking a new one.
        assertEquals("https://app.example/messages/1", open.getStringExtra("url"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, open.getFlags());
        // An id already shown is not posted again.
        notifications.cancelAll();
        Notifications.showNotification(app, new JSONObject().put("id", "n1").put("title", "Paiement"));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // Switching off cancels the unique work, and its single WorkInfo then reports CANCELLED.
        new SettingsConsumer(activity, (byte) 1).accept(false);
        assertEquals("Notifications périodiques désactivées", ShadowToast.getTextOfLatestToast());
        assertEquals(WorkInfo.State.CANCELLED, work().get(0).getState());
    }

    @Test
    public void pushMessagePostsANotificationAndNewTokenIsStored() {
        // Notifications are enabled in this preference file first, since push messages are
        // expected to post only when it is on.
        app.getSharedPreferences("native-notifications", 0).edit().putBoolean("enabled", true).commit();
        // The intent carries the message data as extras, which the messaging service hands to
        // PushService; the notification number is again the hash of the id field.
        Robolectric.buildService(PushService.class, new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("id", "p1").putExtra("title", "Alerte").putExtra("message", "Connexion").putExtra("google.sent_time", "1"))
                .create().startCommand(0, 1);
        Notification posted = shadowOf(notifications).getNotification(null, "p1".hashCode());
        assertEquals("Alerte", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Connexion", posted.extras.getString(Notification.EXTRA_TEXT));

        // A new-token intent is expected to store the token in the same preference file.
        Robolectric.buildService(PushService.class, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "t-42")).create().startCommand(0, 2);
        assertEquals("t-42", app.getSharedPreferences("native-notifications", 0).getString("token", null));
    }

    @Test
    public void packageReplacedPostsTheUpdatedNotice() {
        // The broadcast is delivered on the main looper, which is idled before the notice is read;
        // the notice is posted under number 42 and opens MainActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        Notification notice = shadowOf(notifications).getNotification(null, 42);
        assertEquals("ELOTO a été mis à jour", notice.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName().endsWith("MainActivity"));
    }
}
