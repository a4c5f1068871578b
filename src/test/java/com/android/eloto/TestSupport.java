package com.android.eloto;

import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import androidx.startup.InitializationProvider;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.torproject.jni.TorService;

import unnamed.ApiClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: the local HTTPS server that the code's host names reach (see
 * src/test/resources/hosts), and the launch of MainActivity from the launcher intent.
 */
final class TestSupport {
    /** A canned reply of the test server: status, body and content type. */
    record Reply(int status, byte[] body, String type) {
        static Reply json(String json) { return new Reply(200, json.getBytes(StandardCharsets.UTF_8), "application/json"); }
    }

    /** Replies by "METHOD /path" (query left out); requests seen as "METHOD /path?query body". */
    static final Map<String, Reply> replies = new ConcurrentHashMap<>();
    static final List<String> requests = new CopyOnWriteArrayList<>();
    private static HttpsServer server;

    static synchronized void startServer() throws Exception {
        replies.clear();
        requests.clear();
        if (server != null) return;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("src/test/resources/server.p12")) { keys.load(in, "changeit".toCharArray()); }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            Reply reply = replies.getOrDefault(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), new Reply(404, new byte[0], "text/plain"));
            exchange.getResponseHeaders().set("Content-Type", reply.type());
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.sendResponseHeaders(reply.status(), head || reply.body().length == 0 ? -1 : reply.body().length);
            if (!head) exchange.getResponseBody().write(reply.body());
            exchange.close();
        });
        server.start();
    }

    /** Waits (at most 10 s) until the server has seen a request starting with prefix. */
    static String awaitRequest(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (String request : requests) if (request.startsWith(prefix)) return request;
            Thread.sleep(50);
        }
        throw new AssertionError("no request " + prefix + " in " + requests);
    }

    /** What Android does at launch: androidx.startup's provider (WorkManager), then the launcher activity. */
    static ActivityController<MainActivity> launch(Intent extras) throws Exception {
        // A new process: no Tor port from an earlier test, no network blocked.
        ApiClient.torPort = 0;
        CensoredTorService.unreachable.clear();
        CensoredTorService.silent.clear();
        CensoredTorService.configured = null;
        Robolectric.setupContentProvider(InitializationProvider.class, "com.android.eloto.androidx-startup");
        // Binding the Tor service reaches the stand-in, created as Android would create it.
        TorService tor = Robolectric.setupService(CensoredTorService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(), TorService.class), tor.onBind(new Intent()));
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.android.eloto");
        if (extras != null) intent.putExtras(extras);
        @SuppressWarnings("unchecked")
        Class<MainActivity> start = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(start, intent).setup();
    }

    /** A main-frame request as the WebView hands it to its client. */
    static WebResourceRequest request(String url, String method) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return method; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** The active network, with or without Internet access. */
    static void network(boolean internet) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (internet) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** Runs the main looper until done holds (at most 15 s), as background work posts back to it. */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The view showing text in the latest dialog, or null. */
    static android.view.View find(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
    }

    /** The view whose text ends with text in the latest dialog, or null. */
    static android.view.View find(String text, boolean ending) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text, ending);
    }

    private static android.view.View find(android.view.View view, String text) {
        return find(view, text, false);
    }

    private static android.view.View find(android.view.View view, String text, boolean ending) {
        if (view instanceof android.widget.TextView && (ending ? ((android.widget.TextView) view).getText().toString().endsWith(text) : text.equals(((android.widget.TextView) view).getText().toString()))) return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text, ending);
                if (found != null) return found;
            }
        return null;
    }
}
