/*
 * Posts app notifications built from JSON objects and keeps them arriving in the background
 * through WorkManager. Once permission is granted, onPermissionResult stores the enabled flag and
 * schedulePeriodic enqueues this worker. Its doWork fetches recent notifications from the server
 * and passes each unread one to showNotification, which PushService also calls for push messages.
 * The "native-notifications" preferences hold the shared "enabled" flag, which every path checks,
 * and a "seen" id set that prevents reposting.
 */
package com.android.eloto;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.ApiClient;
import unnamed.TranslationTable;

public final class Notifications extends Worker {
    public Notifications(Context ctx, WorkerParameters params) { super(ctx, params); }

    /**
     * On denial only a toast appears and the flag is left as it was.
     */
    public static void onPermissionResult(MainActivity activity, boolean granted) {
        if (!granted) {
            activity.showToast(TranslationTable.translate("Notifications non autorisées"));
            return;
        }
        activity.getSharedPreferences("native-notifications", Context.MODE_PRIVATE)
            .edit().putBoolean("enabled", true).apply();
        // The flag is written first because schedulePeriodic returns without scheduling while it
        // is false; apply() updates the in-memory preferences at once, so the check already sees
        // true.
        schedulePeriodic(activity);
        AppUtils.refresh(activity);
        activity.showToast(TranslationTable.translate("Notifications périodiques activées"));
    }

    public static void schedulePeriodic(Context c) {
        if (!c.getSharedPreferences("native-notifications", Context.MODE_PRIVATE).getBoolean("enabled", false)) return;
        // Periodic work every 15 minutes; the flex window is clamped to at least 5 minutes
        // The flex window equals the interval, so each run may fall anywhere within its
        // 15-minute period.
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        // 900000 ms is 15 minutes; runs wait for a connected network because each one calls the
        // server.
        PeriodicWorkRequest req = new PeriodicWorkRequest.Builder(Notifications.class, 900000L, TimeUnit.MILLISECONDS).setConstraints(constraints).build();
        WorkManager manager = WorkManager.getInstance(c);
        // Enqueued under a unique name so repeated scheduling does not duplicate the work
        manager.enqueueUniquePeriodicWork("eloto-notifications", ExistingPeriodicWorkPolicy.KEEP, req);
    }

    public static synchronized void showNotification(Context c, JSONObject n) {
        if (n == null || !c.getSharedPreferences("native-notifications", Context.MODE_PRIVATE).getBoolean("enabled", false)) return;
        // From API 33 posting needs the runtime notification permission; without it the call
        // returns silently.
        if (Build.VERSION.SDK_INT >= 33 && c.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return;

        // Ids already shown are remembered so the same notification is not posted twice
        String id = n.optString("id", "");
        SharedPreferences prefs = c.getSharedPreferences("native-notifications", Context.MODE_PRIVATE);
        // A mutable copy is taken because the set returned by getStringSet must not be modified in
        // place.
        Set<String> seen = new HashSet<>(prefs.getStringSet("seen", Collections.emptySet()));
        // An empty id skips deduplication, so such notifications are posted every time they
        // arrive.
        if (!id.isEmpty() && seen.contains(id)) return;

        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("eloto-events", "ELOTO", NotificationManager.IMPORTANCE_DEFAULT));
        }
        String link = n.optString("link", "https://app.example");
        String url = "https://app.example/";
        try { String resolved = new URI("https://app.example/").resolve(link).toString(); if (UrlPolicy.navigable(resolved)) url = resolved; } catch (Exception ignored) {}

        Intent intent = new Intent(c, MainActivity.class).putExtra("url", url).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // This value is both the request code and the notification id: distinct ids keep separate
        // PendingIntents, so FLAG_UPDATE_CURRENT cannot overwrite another notification's url
        // extra, while a repeated id replaces its earlier notification.
        int reqCode = id.isEmpty() ? n.toString().hashCode() : id.hashCode();
        PendingIntent pi = PendingIntent.getActivity(c, reqCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder b = new NotificationCompat.Builder(c, "eloto-events");
        b.setSmallIcon(R.drawable.ic_eloto);
        b.setContentTitle(n.optString("title", "ELOTO"));
        b.setContentText(n.optString("message", n.optString("body", TranslationTable.translate("Nouvelle notification"))));
        b.setContentIntent(pi);
        b.setAutoCancel(true);
        b.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        nm.notify(reqCode, b.build());
        // The set is cleared once it holds more than 500 ids, so it never exceeds 501 entries, and
        // ids forgotten this way may be shown again.
        if (!id.isEmpty()) { if (seen.size() > 500) seen.clear(); seen.add(id); prefs.edit().putStringSet("seen", seen).apply(); }
    }

    @Override
    public final Result doWork() {
        Context c = getApplicationContext();
        if (!c.getSharedPreferences("native-notifications", Context.MODE_PRIVATE).getBoolean("enabled", false)) return Result.success();
        // Retry later while a requested Tor connection is not available yet
        if (c.getSharedPreferences("connection", Context.MODE_PRIVATE).getBoolean("tor_requested", false) && ApiClient.torPort <= 0) return Result.retry();
        try {
            JSONArray notifications = Http.json("/api/notifications?limit=5", null, true).optJSONArray("notifications");
            if (notifications != null)
                for (int i = 0; i < notifications.length(); i++) {
                    var n = notifications.getJSONObject(i);
                    // Unread items come back on every run, but the seen set posts each non-empty
                    // id only once.
                    if (!n.optBoolean("read", false)) showNotification(c, n);
                }
            Telemetry.send(c, "heartbeat", null);
        } catch (Exception ignored) {}
        // Failures are swallowed and reported as success, so the next attempt comes from the
        // periodic schedule rather than a retry.
        return Result.success();
    }
}
