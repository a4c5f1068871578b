/*
 * Makes one JSON request to the app's fixed origin and parses the reply as a JSONObject. A null
 * body means a GET; otherwise it is a POST. With auth, the WebView cookies are sent, and POSTs
 * also carry the csrf_token cookie value as a header.
 */
package com.android.eloto;

import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import unnamed.ApiClient;

/** Small HTTP helper for native JSON API calls, optionally sending the WebView cookies. */
public final class Http {
    public static JSONObject json(String path,JSONObject body,boolean auth) throws Exception{
        HttpURLConnection c=ApiClient.openConnection(new URL("https://app.example"+path));
        c.setConnectTimeout(12000);c.setReadTimeout(15000);c.setInstanceFollowRedirects(false);
        c.setRequestProperty("Accept","application/json");
        // substring(11) drops the 11 characters of "csrf_token=", so "csrf_token=abc" sends "abc".
        if(auth){String cookie=CookieManager.getInstance().getCookie("https://app.example");if(cookie!=null){c.setRequestProperty("Cookie",cookie);if(body!=null)for(String p:cookie.split(";")){p=p.trim();if(p.startsWith("csrf_token="))c.setRequestProperty("x-csrf-token",p.substring(11));}}}
        if(body!=null){c.setRequestMethod("POST");c.setDoOutput(true);c.setRequestProperty("Content-Type","application/json");try(OutputStream output=c.getOutputStream()){output.write(body.toString().getBytes(StandardCharsets.UTF_8));}}
        // Any status other than 200 throws, a body over 1048576 bytes (1 MiB) is rejected while
        // reading, and the connection is closed in every case.
        try{if(c.getResponseCode()!=200)throw new IOException("HTTP "+c.getResponseCode());ByteArrayOutputStream raw=new ByteArrayOutputStream();try(InputStream input=c.getInputStream()){byte[] buffer=new byte[8192];int read;while((read=input.read(buffer))!=-1){if(raw.size()+read>1048576)throw new IOException("Réponse trop volumineuse");raw.write(buffer,0,read);}}return new JSONObject(raw.toString("UTF-8"));}finally{c.disconnect();}
    }
}
