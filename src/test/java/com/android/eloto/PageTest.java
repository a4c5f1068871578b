/*
 * Checks how the WebView's clients route pages: link overrides by kind of URL, what runs when a
 * page finishes, popups, URLs that arrive by intent, recovery from a crashed renderer, and the
 * UrlPolicy rules behind these choices. setUp launches a fresh activity and keeps its
 * WebViewClient so tests can call its callbacks directly.
 */
package com.android.eloto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        controller = TestSupport.launch(null);
        activity = controller.get();
        client = shadowOf(activity.webView).getWebViewClient();
    }

    /**
     * Returns whether the client took over the navigation; true means the WebView does not load
     * the URL itself.
     */
    private boolean follow(String url) {
        return client.shouldOverrideUrlLoading(activity.webView, TestSupport.request(url, "GET"));
    }

    @Test
    public void linksFollowTheirRoutes() throws Exception {
        // Every case below returns true: internal pages are loaded by the activity rather than by
        // the WebView's default handling.
        assertTrue(follow("https://app.example/compte"));
        assertEquals("https://app.example/compte", shadowOf(activity.webView).getLastLoadedUrl());

        // An https link to another site opens in an outside app through ACTION_VIEW.
        assertTrue(follow("https://other.example/page"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://other.example/page", view.getDataString());

        assertTrue(follow("tel:+33100000000"));
        assertEquals("tel:+33100000000", shadowOf(activity).getNextStartedActivity().getDataString());

        // Plain http is refused with a toast, starts nothing and leaves the loaded page unchanged.
        assertTrue(follow("http://plain.example/"));
        assertEquals("Lien non autorisé", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("https://app.example/compte", shadowOf(activity.webView).getLastLoadedUrl());

        // The app's download link starts the update check instead of loading.
        assertTrue(follow("https://kivo-home.example/app.apk"));
        // The request carries versionCode=11 and an installationId parameter, and the current page
        // stays as it was.
        assertTrue(TestSupport.awaitRequest("GET /api/mobile/update?versionCode=11").contains("installationId="));
        assertEquals("https://app.example/compte", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void linkWithoutAppSaysSo() {
        // With activity checking on, starting an intent that no app can handle throws, and the
        // test expects a toast in its place.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(follow("mailto:help@app.example"));
        assertEquals("Aucune application disponible pour ce lien.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homePageFinishRunsTheBridgeAndPostsAppOpenOncePerMinute() throws Exception {
        client.onPageFinished(activity.webView, "https://app.example/");
        // Finishing the home page evaluates the bridge script and posts one app_open event.
        assertEquals(activity.bridgeScript, shadowOf(activity.webView).getLastEvaluatedJavascript());
        assertTrue(TestSupport.awaitRequest("POST /api/mobile/events").contains("\"event\":\"app_open\""));
        client.onPageFinished(activity.webView, "https://app.example/autre");
        // The half-second wait gives a second event time to arrive; the count stays at one because
        // a second page finish within the minute posts nothing.
        Thread.sleep(500);
        assertEquals(1, TestSupport.requests.stream().filter(r -> r.startsWith("POST /api/mobile/events")).count());
        // A page of another site gets no bridge.
        client.onPageFinished(activity.webView, "https://other.example/");
        assertEquals(activity.bridgeScript, shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void popupHandsItsUrlToTheActivity() {
        // A popup request passes the new window back through a WebViewTransport in the message,
        // and returning true accepts it.
        WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
        Message message = Message.obtain(new android.os.Handler(), 1, transport);
        assertTrue(shadowOf(activity.webView).getWebChromeClient().onCreateWindow(activity.webView, false, true, message));
        WebView popup = transport.getWebView();
        // The popup's first navigation is loaded in the main WebView, and the popup is destroyed.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, TestSupport.request("https://app.example/aide", "GET")));
        assertEquals("https://app.example/aide", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(shadowOf(popup).wasDestroyCalled());
    }

    @Test
    public void launchLinkOutsideTheSiteGoesToItsAppAndTheHomePageLoads() throws Exception {
        // An outside link in the launch intent goes to its app while the WebView still loads the
        // home page.
        MainActivity launched = TestSupport.launch(new Intent().putExtra("url", "https://other.example/promo")).get();
        assertEquals("https://other.example/promo", shadowOf(launched).getNextStartedActivity().getDataString());
        assertEquals("https://app.example/", shadowOf(launched.webView).getLastLoadedUrl());
    }

    @Test
    public void notificationIntentReachesTheRunningActivity() {
        // These are the flags a notification tap uses, so the running activity receives the URL
        // through onNewIntent and loads it.
        controller.newIntent(new Intent().putExtra("url", "https://app.example/notifications/7").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        assertEquals("https://app.example/notifications/7", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void renderProcessCrashRecreatesTheActivity() {
        // Returning true tells the WebView the crash was handled. The activity is recreated, so
        // after idling the old instance is destroyed and the controller holds a new one.
        assertTrue(client.onRenderProcessGone(activity.webView, null));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isDestroyed());
        assertTrue(controller.get() != activity);
    }

    @Test
    public void urlRules() {
        // A user-info part or an explicit port makes a URL on the site's host count as not
        // internal.
        assertTrue(UrlPolicy.internal("https://kivo-platform.example/compte"));
        assertFalse(UrlPolicy.internal("https://user@kivo-platform.example/"));
        assertFalse(UrlPolicy.internal("https://kivo-platform.example:8443/"));
        assertFalse(UrlPolicy.navigable("http://app.example/"));
        // legacyDownload requires the path to be exactly /app.apk on an accepted host.
        assertTrue(UrlPolicy.legacyDownload("https://kivo-mirror.example/app.apk"));
        assertFalse(UrlPolicy.legacyDownload("https://kivo-mirror.example/app.apk/x"));
        assertFalse(UrlPolicy.legacyDownload("https://other.example/app.apk"));
        // Custom app schemes are external, but javascript: is not.
        assertTrue(UrlPolicy.external("whatsapp://send?text=x"));
        assertFalse(UrlPolicy.external("javascript:alert(1)"));
        // safeName turns a slash into an underscore and maps "..x" to documentx.
        assertEquals("a_b.pdf", UrlPolicy.safeName("a/b.pdf"));
        assertEquals("documentx", UrlPolicy.safeName("..x"));
    }
}
