/*
 * Robolectric tests of the Tor switch in MainActivity, run against the local HTTPS server that
 * TestSupport starts. Each test turns Tor on or off through a SettingsConsumer, or calls startTor
 * directly. Before switching, some tests put connection methods into
 * CensoredTorService.unreachable or silent. The tests then run the main looper until a condition
 * holds and check the overlay text, the proxy rules on ProxyControllerHolder.controller,
 * ApiClient.torPort and the "tor_last_mode" preference. That preference is the link between a
 * failed method and the order in which the next attempt tries them.
 */
package com.android.eloto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Switch;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiClient;
import unnamed.ProxyControllerHolder;
import unnamed.SettingsConsumer;

@RunWith(RobolectricTestRunner.class)
public class TorTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // startServer empties the canned replies and the recorded requests. launch resets
        // ApiClient.torPort and the CensoredTorService sets before MainActivity starts, so no
        // state from an earlier test reaches this one.
        activity = TestSupport.launch(null).get();
        // An earlier quick restart: a failure now goes to the error screen, not to a restart.
        activity.getConnectionPrefs().edit().putLong("tor_quick_retry", System.currentTimeMillis()).apply();
    }

    private void switchTor(boolean on) {
        new SettingsConsumer(activity, (byte) 0).accept(on);
    }

    @Test
    public void torOnReloadsThroughTorAndOffReturnsToDirect() throws Exception {
        switchTor(true);
        assertEquals("Connexion Tor directe…", activity.overlayText.getText().toString());
        assertTrue(activity.isTorRequested());
        // The proxy rules and the loaded URL are only checked once connecting is true. idleUntil
        // fails after 15 s if that never happens.
        TestSupport.idleUntil(() -> activity.torManager.connecting);
        assertEquals("https://app.example/", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(1, ProxyControllerHolder.controller.rules.size());
        // The port is matched by pattern because the SOCKS port is picked when the service is
        // bound.
        assertTrue(ProxyControllerHolder.controller.rules.get(0).matches("socks://127\\.0\\.0\\.1:\\d+"));
        // Nothing was marked unreachable, so the first method tried, direct, is the one stored.
        assertEquals("direct", activity.getConnectionPrefs().getString("tor_last_mode", null));

        // The app's own requests go through Tor's tunnel port.
        TestSupport.replies.put("GET /api/ping", TestSupport.Reply.json("{}"));
        // app.example resolves to the local server, which answers 200 only because "GET /api/ping"
        // has a reply. Any other path would get 404.
        HttpURLConnection connection = ApiClient.openConnection(new URL("https://app.example/api/ping"));
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.usingProxy());

        switchTor(false);
        TestSupport.idleUntil(() -> ProxyControllerHolder.controller.rules.isEmpty());
        assertEquals("Tor désactivé", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isTorRequested());
        // Zero is the same value launch sets for a new process.
        assertEquals(0, ApiClient.torPort);
    }

    @Test
    public void blockedMethodMovesToTheNextBridgeAndItIsTriedFirstNextTime() throws Exception {
        // Blocking direct makes the first attempt fail, so obfs4 is tried next.
        CensoredTorService.unreachable.add("direct");
        switchTor(true);
        TestSupport.idleUntil(() -> activity.overlayText.getText().toString().equals("Essai du pont obfs4…"));
        TestSupport.idleUntil(() -> activity.torManager.connecting);
        assertEquals("obfs4", CensoredTorService.configured);
        assertEquals("obfs4", activity.getConnectionPrefs().getString("tor_last_mode", null));

        switchTor(false);
        TestSupport.idleUntil(() -> !activity.torManager.connecting);
        switchTor(true);
        // This is checked right after switching on, with no idling, so the first method announced
        // is the one remembered from the last success.
        assertEquals("Essai du pont obfs4…", activity.overlayText.getText().toString());
    }

    @Test
    public void silentMethodIsGivenUpAfterItsOwnTimeout() throws Exception {
        CensoredTorService.unreachable.add("direct");
        CensoredTorService.silent.add("obfs4");
        switchTor(true);
        TestSupport.idleUntil(() -> "obfs4".equals(CensoredTorService.configured));
        // This advances the main looper's clock by one method timeout. obfs4 is configured but
        // gets no status, so only the timeout moves the attempt on to snowflake.
        ShadowLooper.idleMainLooper(MainActivity.TOR_METHOD_TIMEOUT, TimeUnit.MILLISECONDS);
        TestSupport.idleUntil(() -> activity.torManager.connecting);
        assertEquals("snowflake", activity.getConnectionPrefs().getString("tor_last_mode", null));
    }

    @Test
    public void allMethodsFailingShowsTorUnavailable() throws Exception {
        // Every method is blocked, so no attempt can reach connecting.
        Collections.addAll(CensoredTorService.unreachable, "direct", "obfs4", "snowflake");
        switchTor(true);
        TestSupport.idleUntil(() -> activity.overlayText.getText().toString().startsWith("Tor est indisponible"));
        // Traffic stays blocked rather than leaving Tor.
        assertEquals(List.of("socks://127.0.0.1:9"), ProxyControllerHolder.controller.rules);
        assertFalse(activity.torManager.running);
        assertEquals(View.VISIBLE, activity.retryButton.getVisibility());
        // The switch still shows the user's choice, so one tap turns Tor off.
        activity.optionsButton.performClick();
        // find only looks in the latest dialog that is showing, and needs the exact text.
        Switch tor = (Switch) TestSupport.find("Connexion Tor");
        assertTrue(tor.isChecked());
        tor.setChecked(false);
        TestSupport.idleUntil(() -> ProxyControllerHolder.controller.rules.isEmpty());
        assertFalse(activity.isTorRequested());
    }

    @Test
    public void automaticTorGivesWayToDirectAccessOnceItIsBack() throws Exception {
        // Direct access only counts as back if HEAD / answers 200 and the active network has
        // INTERNET and VALIDATED.
        TestSupport.replies.put("HEAD /", new TestSupport.Reply(200, new byte[0], "text/html"));
        TestSupport.network(true);
        activity.getConnectionPrefs().edit().putBoolean("tor_auto", true).apply();
        activity.startTor(activity.homeUrl, null);
        TestSupport.idleUntil(() -> activity.torManager.connecting);
        // Tor started automatically is not counted as the user's request.
        assertFalse(activity.isTorRequested());
        // The periodic check (MainActivityTask 6) finds the site reachable directly again.
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        TestSupport.idleUntil(() -> activity.torAutoDirectCheck);
        // True means the client takes the navigation over; the next line checks that it loads the
        // URL itself.
        assertTrue(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, TestSupport.request("https://app.example/compte", "GET")));
        TestSupport.idleUntil(() -> "https://app.example/compte".equals(shadowOf(activity.webView).getLastLoadedUrl()));
        assertEquals("Accès direct rétabli", ShadowToast.getTextOfLatestToast());
        assertTrue(ProxyControllerHolder.controller.rules.isEmpty());
        // The default is true, so false here means the flag was written as false, not just left
        // missing.
        assertFalse(activity.getConnectionPrefs().getBoolean("tor_auto", true));
    }
}
