/*
 * Keeps a random per-install identifier in private preferences and posts app events tagged with
 * it.
 */
package com.android.eloto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

import org.json.JSONObject;

public final class Telemetry {
    /**
     * Synchronized so two first calls cannot each create and store a different identifier.
     */
    public static synchronized String installationId(Context context){
        SharedPreferences preferences=context.getSharedPreferences("native-telemetry",Context.MODE_PRIVATE);
        String identifier=preferences.getString("installation",null);
        if(identifier==null){identifier=UUID.randomUUID().toString();preferences.edit().putString("installation",identifier).apply();}
        return identifier;
    }

    /**
     * Sends in the background and ignores every failure; stable, when not null, goes out as the
     * error field.
     */
    public static void send(Context context,String event,String stable){
        Context app=context.getApplicationContext();
        new Thread(()->{try{
            JSONObject body=new JSONObject().put("installationId",installationId(app)).put("versionCode",BuildConfig.VERSION_CODE).put("versionName",BuildConfig.VERSION_NAME).put("sdk",Build.VERSION.SDK_INT).put("event",event);
            if(stable!=null)body.put("error",stable);
            Http.json("/api/mobile/events",body,true);
        }catch(Exception ignored){}}).start();
    }
}
