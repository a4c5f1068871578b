/*
 * Receives Firebase tokens and data messages: new tokens go to AppUtils.storeToken, and each
 * message's key/value data becomes a JSONObject handed to Notifications.showNotification.
 */
package com.android.eloto;

import android.os.BaseBundle;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;

import androidx.collection.ArrayMap;

import unnamed.AppUtils;
import unnamed.RemoteMessage;

public final class PushService extends FirebaseMessagingService {
    @Override public final void onNewToken(String token) { AppUtils.storeToken(getApplicationContext(), token); }
    @Override public final void onMessageReceived(RemoteMessage msg) {
        ArrayMap data = msg.data;
        // Build the data map from the raw bundle once, skipping Firebase-internal keys
        if (data == null) {
            BaseBundle bundle = msg.bundle;
            data = new ArrayMap(0);
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    String text = (String) value;
                    // Only String values are kept, and routing keys such as "from" or those
                    // prefixed "google." or "gcm." are dropped so they never reach the
                    // notification JSON.
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                            && !key.equals("message_type") && !key.equals("collapse_key")) {
                        data.put(key, text);
                    }
                }
            }
            // The filtered map is stored back on the message so later reads reuse it.
            msg.data = data;
        }
        Notifications.showNotification(this, new JSONObject(data));
    }
}
