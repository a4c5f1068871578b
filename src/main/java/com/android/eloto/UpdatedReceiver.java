/*
 * Posts one notification after the app package is replaced, so the user can reopen the app with a
 * tap. It uses its own "eloto-updates" channel and, unlike Notifications.showNotification, does
 * not check the enabled flag.
 */
package com.android.eloto;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import unnamed.TranslationTable;

public final class UpdatedReceiver extends BroadcastReceiver {
    @Override public final void onReceive(Context c, Intent i) {
        // Any other broadcast action, or a missing notification permission on API 33 and later,
        // ends the call without posting.
        if (!Intent.ACTION_MY_PACKAGE_REPLACED.equals(i.getAction()) || Build.VERSION.SDK_INT >= 33 && c.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return;
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("eloto-updates", TranslationTable.translate("Mises à jour ELOTO"), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // NEW_TASK is set because the activity is started from outside an activity context.
        PendingIntent pi = PendingIntent.getActivity(c, 0, new Intent(c, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder b = new NotificationCompat.Builder(c, "eloto-updates");
        b.setSmallIcon(R.drawable.ic_eloto);
        b.setContentTitle(TranslationTable.translate("ELOTO a été mis à jour"));
        b.setContentText(TranslationTable.translate("Touchez pour rouvrir l'application."));
        b.setContentIntent(pi);
        b.setAutoCancel(true);
        b.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // The fixed id 42 makes a later update replace this notification instead of adding
        // another.
        nm.notify(42, b.build());
    }
}
