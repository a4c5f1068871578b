package com.android.eloto;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.WorkManager;
import unnamed.ContentTriggers;
import unnamed.AppUtils;
import unnamed.OreoHelper;
import unnamed.WorkRequest;
import unnamed.Analytics;
import unnamed.ApiClient;
import unnamed.RecordSource;
import unnamed.Data;
import unnamed.Constraints;
import unnamed.RetryResult;
import unnamed.PeriodicWorkRequestBuilder;
import unnamed.SuccessResult;
import unnamed.Result;
import unnamed.WorkRequestBuilder;
import unnamed.UniqueWorkEnqueuer;
import unnamed.NotificationBuilder;
import unnamed.ErrorLog;
import unnamed.TranslationTable;
import unnamed.SetUtilsKt;

/**
 * Background worker that polls the server for unread notifications; it does nothing unless the
 * "enabled" preference is set.
 */
public final class Notifications extends Worker {
    public Notifications(Context ctx, WorkerParameters params) { super(ctx, params); }

    public static void onPermissionResult(MainActivity activity, boolean granted) {
        if (!granted) {
            activity.showToast(TranslationTable.translate("Notifications non autorisées"));
            return;
        }
        // The flag must be stored before scheduling, because schedulePeriodic returns without
        // enqueuing while it is false.
        activity.getSharedPreferences("native-notifications", Context.MODE_PRIVATE)
            .edit().putBoolean("enabled", true).apply();
        schedulePeriodic(activity);
        AppUtils.refresh(activity);
        activity.showToast(TranslationTable.translate("Notifications périodiques activées"));
    }

    public static void schedulePeriodic(Context c) {
        if (!c.getSharedPreferences("native-notifications", Context.MODE_PRIVATE).getBoolean("enabled", false)) return;
        // Periodic work every 15 minutes; the flex window is clamped to at least 5 minutes
        WorkRequestBuilder builder = new PeriodicWorkRequestBuilder(Notifications.class, (byte) 1);
        RecordSource spec = (RecordSource) builder.spec;
        spec.intervalMillis = 900000L;
        if (300000L <= 900000L) {
            // The flex window equals the interval, so each run may fall anywhere within its
            // 15-minute period.
            spec.flexMillis = 900000L;
            LinkedHashSet set = new LinkedHashSet<>();
            ContentTriggers contentTriggers = new ContentTriggers(null);
            Set frozenSet = SetUtilsKt.toSet(set);
            Constraints constraints = new Constraints(contentTriggers, 2, false, false, false, false, -1L, -1L, frozenSet);
            ((RecordSource) builder.spec).constraints = constraints;
            WorkRequest req = (WorkRequest) builder.build();
            WorkManager manager = WorkManager.getInstance(c);
            List<WorkRequest> requests = Collections.singletonList(req);
            // Enqueued under a unique name so repeated scheduling does not duplicate the work
            new UniqueWorkEnqueuer(manager, "eloto-notifications", 2, requests, 0).enqueue();
            return;
        }
        ErrorLog.fail("Cannot coerce value to an empty range: maximum 900000 is less than minimum 300000.");
    }

    /**
     * Synchronized so the worker and the push service cannot interleave their read-modify-write of
     * the "seen" set and lose an id.
     */
    public static synchronized void showNotification(Context c, JSONObject n) {
        if (n == null || !c.getSharedPreferences("native-notifications", Context.MODE_PRIVATE).getBoolean("enabled", false)) return;
        if (Build.VERSION.SDK_INT >= 33 && c.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return;

        // Ids already shown are remembered so the same notification is not posted twice
        String id = n.optString("id", "");
        SharedPreferences prefs = c.getSharedPreferences("native-notifications", Context.MODE_PRIVATE);
        // The set returned by SharedPreferences must not be modified in place, so it is copied
        // first.
        Set<String> seen = new HashSet<>(prefs.getStringSet("seen", Collections.emptySet()));
        // Notifications without an id bypass this check and can be posted every time they arrive.
        if (!id.isEmpty() && seen.contains(id)) return;

        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            OreoHelper.checkVersion();
            // Creating a channel that already exists does not create a duplicate, so this runs on
            // every call.
            nm.createNotificationChannel(new NotificationChannel("eloto-events", "ELOTO", NotificationManager.IMPORTANCE_DEFAULT));
        }
        String link = n.optString("link", "https://app.example");
        String url = "https://app.example/";
        try { String resolved = new URI("https://app.example/").resolve(link).toString(); if (AppUtils.isValidUrl(resolved)) url = resolved; } catch (Exception ignored) {}

        Intent intent = new Intent(c, MainActivity.class).putExtra("url", url).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A distinct request code keeps FLAG_UPDATE_CURRENT from overwriting another
        // notification's url extra; reusing it as the notify id makes a repeated id replace its
        // earlier notification.
        int reqCode = id.isEmpty() ? n.toString().hashCode() : id.hashCode();
        PendingIntent pi = PendingIntent.getActivity(c, reqCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationBuilder b = new NotificationBuilder(c, "eloto-events");
        b.notification.icon = R.drawable.ic_eloto;
        b.contentTitle = NotificationBuilder.styled(n.optString("title", "ELOTO"));
        // Text falls back from "message" to "body" to a translated default.
        b.contentText = NotificationBuilder.styled(n.optString("message", n.optString("body", TranslationTable.translate("Nouvelle notification"))));
        b.contentIntent = pi;
        b.setAutoCancel(true);
        b.priority = 0;
        nm.notify(reqCode, b.build());
        // Once the set holds more than 500 ids it is emptied entirely, so older ids can be shown
        // again.
        if (!id.isEmpty()) { if (seen.size() > 500) seen.clear(); seen.add(id); prefs.edit().putStringSet("seen", seen).apply(); }
    }

    @Override
    public final Result doWork() {
        Context c = getApplicationContext();
        // A disabled state reports success rather than retry, so no retries are queued.
        if (!c.getSharedPreferences("native-notifications", Context.MODE_PRIVATE).getBoolean("enabled", false)) return new SuccessResult(Data.EMPTY);
        // Retry later while a requested Tor connection is not available yet
        if (c.getSharedPreferences("connection", Context.MODE_PRIVATE).getBoolean("tor_requested", false) && ApiClient.torPort <= 0) return new RetryResult();
        try {
            // Any failure here is swallowed and still reports success, so the next periodic run is
            // the only retry.
            JSONArray notifications = ApiClient.get("/api/notifications?limit=5", null, true).optJSONArray("notifications");
            if (notifications != null)
                for (int i = 0; i < notifications.length(); i++) {
                    var n = notifications.getJSONObject(i);
                    // Items marked read are skipped; only the five most recent are fetched.
                    if (!n.optBoolean("read", false)) showNotification(c, n);
                }
            Analytics.track(c, "heartbeat", null);
        } catch (Exception ignored) {}
        return new SuccessResult(Data.EMPTY);
    }
}
