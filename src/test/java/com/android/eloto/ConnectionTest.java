/*
 * Robolectric tests of how MainActivity reacts to load failures, and of the connectivity
 * diagnosis, run against TestSupport's local server and its canned replies. Each test launches a
 * fresh activity with the network up and drives the WebViewClient callbacks or verifyConnection
 * directly. It then idles the main looper until verifying turns false before it checks the overlay
 * text, the retry button and the Tor preferences. The tests expect the hosts unresolved.example,
 * sinkhole.example, intercepted.example and silent.example to each produce one failure kind of
 * HostProbeTask.
 */
package com.android.eloto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.BackgroundJob;
import unnamed.ConnectionState;
import unnamed.ConnectivityProbe;
import unnamed.ConnectivityState;
import unnamed.HostProbeTask;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private MainActivity activity;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.network(true);
        activity = TestSupport.launch(null).get();
        // The client is taken from the shadow so the tests can call its error and page callbacks
        // directly, as the WebView would.
        client = shadowOf(activity.webView).getWebViewClient();
    }

    @Test
    public void serverErrorOffersRetryOnGetAndWarnsOnPost() {
        // A 503 on a GET shows the outage text and offers retry.
        client.onReceivedHttpError(activity.webView, TestSupport.request("https://app.example/compte", "GET"), new WebResourceResponse("text/html", "utf-8", 503, "Unavailable", null, null));
        assertEquals("Le service est momentanément indisponible.", activity.overlayText.getText().toString());
        assertEquals(View.VISIBLE, activity.retryButton.getVisibility());
        // After a retry the spinner is visible, showing that a new load started.
        activity.retryButton.performClick();
        assertEquals(View.VISIBLE, activity.spinner.getVisibility());

        // A 502 on a POST hides the retry button, and the text sends the user to the operation
        // history instead.
        client.onReceivedHttpError(activity.webView, TestSupport.request("https://app.example/virement", "POST"), new WebResourceResponse("text/html", "utf-8", 502, "Bad gateway", null, null));
        assertTrue(activity.overlayText.getText().toString().contains("Vérifiez l'historique de vos opérations"));
        assertEquals(View.GONE, activity.retryButton.getVisibility());
    }

    @Test
    public void blockedSiteSwitchesToTorByItself() throws Exception {
        // A 451 answer to the HEAD probe makes HostProbeTask report BLOCKED for the site.
        TestSupport.replies.put("HEAD /", new TestSupport.Reply(451, new byte[0], "text/html"));
        client.onReceivedError(activity.webView, TestSupport.request("https://app.example/", "GET"), null);
        assertEquals("Vérification de la connexion…", activity.overlayText.getText().toString());
        // The diagnosis runs on background threads, so idleUntil keeps running the main looper
        // until the result is delivered and verifying drops.
        TestSupport.idleUntil(() -> !activity.verifying);
        // A blocked site turns on automatic Tor by itself: tor_auto is saved and the Tor manager
        // runs. isTorRequested stays false, so this automatic switch is kept apart from the user's
        // own choice.
        assertTrue(activity.getConnectionPrefs().getBoolean("tor_auto", false));
        assertFalse(activity.isTorRequested());
        assertTrue(activity.torManager.running);
    }

    @Test
    public void unresolvedSiteGivesTheAddressMessage() throws Exception {
        activity.verifyConnection("https://unresolved.example/", false);
        TestSupport.idleUntil(() -> !activity.verifying);
        // A failed name resolution of the site shows that state's own message.
        assertEquals("Le réseau ne résout plus l'adresse de Lumora.", activity.overlayText.getText().toString());
    }

    @Test
    public void noNetworkSaysSoAndReloadsWhenItIsBack() throws Exception {
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        // The number of network callbacks before the test, compared at the end to show that the
        // follower added for this outage was removed.
        int followers = shadowOf(manager).getNetworkCallbacks().size();
        TestSupport.network(false);
        activity.verifyConnection("https://app.example/", true);
        TestSupport.idleUntil(() -> !activity.verifying);
        assertTrue(activity.overlayText.getText().toString().startsWith("Aucune connexion Internet."));
        // With the network down the overlay says so, and Tor is not switched on automatically.
        assertFalse(activity.getConnectionPrefs().getBoolean("tor_auto", false));

        // The default network gets its Internet back: the page is tried again, and no longer followed.
        TestSupport.network(true);
        // Each registered callback is told of the active network's capabilities directly, as the
        // system would do on a change.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks())
            callback.onCapabilitiesChanged(manager.getActiveNetwork(), manager.getNetworkCapabilities(manager.getActiveNetwork()));
        ShadowLooper.idleMainLooper();
        assertEquals("Ouverture de l'accueil…", activity.overlayText.getText().toString());
        assertEquals(followers, shadowOf(manager).getNetworkCallbacks().size());
    }

    @Test
    public void loadTimeoutVerifiesOnlyTheCurrentLoadAndOffersRetry() throws Exception {
        TestSupport.replies.put("HEAD /", new TestSupport.Reply(200, new byte[0], "text/html"));
        // Two page starts in a row: only the second load is current, so the first load's timeout
        // must do nothing.
        client.onPageStarted(activity.webView, "https://app.example/a", null);
        client.onPageStarted(activity.webView, "https://app.example/b", null);
        // No check has started after 19 seconds, and one has started by 20 seconds.
        ShadowLooper.idleMainLooper(19, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(activity.verifying);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(activity.verifying);
        assertEquals(1, activity.navigationId);
        TestSupport.idleUntil(() -> !activity.verifying);
        // The site answers 200 to HEAD, yet the timed-out load still ends on an error screen with
        // retry, because LoadTimeoutTask sets retryAllowed.
        assertEquals("La page n'est pas accessible pour le moment.", activity.overlayText.getText().toString());
        assertEquals(View.VISIBLE, activity.retryButton.getVisibility());
    }

    @Test
    public void probeResults() throws Exception {
        TestSupport.replies.put("HEAD /", new TestSupport.Reply(200, new byte[0], "text/html"));
        ConnectivityProbe probe = activity.connectionChecker;
        // Each probe call runs on the test thread, so the canned reply set just before decides its
        // result.
        assertEquals(ConnectionState.OK, new HostProbeTask(probe, "app.example", (byte) 0).call());
        assertEquals(ConnectionState.DNS_FAILURE, new HostProbeTask(probe, "unresolved.example", (byte) 0).call());
        assertEquals(ConnectionState.FALSE_ADDRESS, new HostProbeTask(probe, "sinkhole.example", (byte) 0).call());
        // A middlebox that answers port 443 without TLS.
        try (ServerSocket plain = new ServerSocket(443, 5, InetAddress.getByName("127.0.0.3"))) {
            // The thread serves a single connection and closes it, and try-with-resources closes
            // the server socket after the assertion.
            new Thread(() -> { try (Socket s = plain.accept()) { s.getOutputStream().write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes()); } catch (Exception ignored) {} }).start();
            assertEquals(ConnectionState.TLS_INTERCEPTED, new HostProbeTask(probe, "intercepted.example", (byte) 0).call());
        }
        assertEquals(ConnectionState.CONNECTION_BLOCKED, new HostProbeTask(probe, "silent.example", (byte) 0).call());
        TestSupport.replies.put("HEAD /", new TestSupport.Reply(451, new byte[0], "text/html"));
        assertEquals(ConnectionState.BLOCKED, new HostProbeTask(probe, "app.example", (byte) 0).call());

        // The diagnosis: the site answers (1), or the network works without it (3).
        TestSupport.replies.put("HEAD /", new TestSupport.Reply(200, new byte[0], "text/html"));
        // With a 200 reply the site answers, giving status 1. unresolved.example fails while the
        // network is judged working, giving status 3 with DNS_FAILURE recorded for that host.
        assertEquals(1, diagnose(probe, "app.example").status);
        ConnectivityState blocked = diagnose(probe, "unresolved.example");
        assertEquals(3, blocked.status);
        assertEquals(ConnectionState.DNS_FAILURE, blocked.results.get("unresolved.example"));
    }

    /**
     * Runs BackgroundJob mode 0 on its own single-thread executor and waits for it. It then idles
     * the main looper until the consumer, which the probe calls on the main thread, fills the
     * one-slot array.
     */
    private static ConnectivityState diagnose(ConnectivityProbe probe, String host) throws Exception {
        // The one-element array lets the lambda store the result, because a lambda cannot assign a
        // local variable.
        ConnectivityState[] result = new ConnectivityState[1];
        Future<?> job = Executors.newSingleThreadExecutor().submit(new BackgroundJob(probe, host, null, (java.util.function.Consumer<ConnectivityState>) state -> result[0] = state, (byte) 0));
        // get returns once the job itself has finished, but delivery may still be waiting on the
        // main looper, hence the idle loop that follows.
        job.get();
        TestSupport.idleUntil(() -> result[0] != null);
        return result[0];
    }
}
