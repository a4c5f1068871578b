/*
 * WebView client shared by the main page and popup windows. The kind set at construction picks the
 * behavior. Kind 0 drives MainActivity: it routes top-level navigations, shows the progress and
 * overlay views, schedules and cancels a load timeout, and turns failed loads into error messages
 * or a switch to the Tor route. Any other kind serves a popup and forwards each URL it tries to
 * open to the host activity, then destroys the popup view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.eloto.MainActivity;
import com.android.eloto.Telemetry;
import com.android.eloto.UrlPolicy;

public final class MainWebViewClient extends WebViewClient {
    // 0: client of the main activity's page; otherwise: client of a popup window
    public final byte kind;
    public final Object owner;

    public MainWebViewClient(Object owner, byte kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.owner;
                // Subframe navigations are always left to the WebView.
                if (!request.isForMainFrame()) {
                    return false;
                }
                // When the Tor route is requested but not yet connecting, the navigation is
                // consumed and Tor is started with the target URL.
                if (mainActivity.getConnectionPrefs().getBoolean("tor_requested", false) && !mainActivity.torManager.connecting) {
                    mainActivity.startTor(request.getUrl().toString(), null);
                    return true;
                }
                // A true result means the activity handled the URL itself, so the WebView does not
                // load it.
                if (mainActivity.tryRestoreDirectAccess(request.getUrl().toString())) {
                    return true;
                }
                String url = request.getUrl().toString();
                if (!UrlPolicy.legacyDownload(url)) {
                    // Platform pages and about:blank are the only top-level URLs the WebView loads
                    // itself. Every other URL goes through handleUrl.
                    if (UrlPolicy.internal(url) || "about:blank".equals(url)) {
                        return false;
                    }
                    mainActivity.handleUrl(url);
                } else {
                    // Download URLs are never loaded; the updater checks for the release instead.
                    mainActivity.updater.checkForUpdate(true);
                }
                return true;
            default:
                // The popup never loads pages itself: each URL is routed to the main activity in
                // the same way as the main page routes it.
                PopupWindowHost host = (PopupWindowHost) this.owner;
                String target = request.getUrl().toString();
                MainActivity activity = host.activity;
                if (UrlPolicy.legacyDownload(target)) {
                    activity.updater.checkForUpdate(true);
                } else if (UrlPolicy.internal(target)) {
                    activity.navigateTo(target);
                } else {
                    activity.handleUrl(target);
                }
                // The popup view is destroyed once its URL has been handed to the activity.
                view.destroy();
                return true;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.owner;
                // The count rises with every page start, and the timeout task below captures its
                // current value.
                mainActivity.pageStarts++;
                mainActivity.optionsButton.setVisibility(View.VISIBLE);
                mainActivity.pageBridge.reset();
                mainActivity.cancelLoadTimeout();
                // A load timeout is scheduled only on a direct connection, and only when
                // findTorUrl finds a Tor counterpart for the URL. cancelLoadTimeout runs first, so
                // an older task is removed before a new one is posted.
                if (!mainActivity.torManager.connecting && !mainActivity.isTorRequested() && AppUtils.findTorUrl(url) != null) {
                    mainActivity.loadTimeoutTask = new LoadTimeoutTask(mainActivity, mainActivity.pageStarts, url);
                    // 20000 ms gives the direct load 20 seconds before the timeout task runs.
                    mainActivity.mainHandler.postDelayed(mainActivity.loadTimeoutTask, 20000L);
                }
                // An about:blank start while the Tor route is requested leaves the UI unchanged.
                // Otherwise the first load shows the welcome text and later loads hide the
                // overlay.
                if (!"about:blank".equals(url) || !mainActivity.getConnectionPrefs().getBoolean("tor_requested", false)) {
                    if (!mainActivity.hasStarted) {
                        mainActivity.showWelcome(TranslationTable.translate("Ouverture de l'accueil\u2026"));
                    } else {
                        mainActivity.overlayLayout.setVisibility(View.GONE);
                    }
                    mainActivity.progressBar.setVisibility(View.VISIBLE);
                    break;
                }
                break;
            default:
                super.onPageStarted(view, url, favicon);
                break;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onPageCommitVisible(WebView view, String url) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.owner;
                if ("about:blank".equals(url)) {
                    return;
                }
                // The overlay is hidden only while the spinner is visible and no verification is
                // running.
                if (mainActivity.spinner.getVisibility() == View.VISIBLE && !mainActivity.verifying) {
                    mainActivity.overlayLayout.setVisibility(View.GONE);
                    break;
                }
                break;
            default:
                super.onPageCommitVisible(view, url);
                break;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView webView, String url) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.owner;
                // The timeout is cancelled even for about:blank, so a finished load never leaves a
                // pending timeout behind.
                mainActivity.cancelLoadTimeout();
                if (!"about:blank".equals(url)) {
                    mainActivity.progressBar.setVisibility(View.GONE);
                    // Once this is set, later page starts hide the overlay instead of showing the
                    // welcome text.
                    mainActivity.hasStarted = true;
                    if (mainActivity.spinner.getVisibility() == View.VISIBLE && !mainActivity.verifying) {
                        mainActivity.overlayLayout.setVisibility(View.GONE);
                    }
                    // Writes the cookies held in memory to persistent storage, so a finished
                    // page's session survives the process.
                    CookieManager.getInstance().flush();
                    if (AppUtils.isHomeSiteUrl(url)) {
                        AppUtils.applyPageSettings(mainActivity);
                        // Telemetry is sent at most once per 60000 ms. Example: a second home-page
                        // finish 30 seconds after the first sends nothing.
                        if (System.currentTimeMillis() - mainActivity.lastAppOpenTime > 60000) {
                            mainActivity.lastAppOpenTime = System.currentTimeMillis();
                            Telemetry.send(mainActivity, "app_open", null);
                        }
                        // The bridge script is injected only into home-site pages, after each load
                        // finishes.
                        webView.evaluateJavascript(mainActivity.bridgeScript, null);
                    }
                    break;
                }
                break;
            default:
                super.onPageFinished(webView, url);
                break;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        String message;
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.owner;
                // Only main-frame responses with status 500 or higher are reported; 4xx responses
                // and subresource errors pass silently.
                if (request.isForMainFrame() && errorResponse.getStatusCode() >= 500) {
                    // Retry is allowed only for GET requests. Other methods get the longer message
                    // that asks the user to check their account history first.
                    mainActivity.retryAllowed = "GET".equalsIgnoreCase(request.getMethod());

                    if (mainActivity.retryAllowed) {
                        message = "Le service est momentan\u00e9ment indisponible.";
                    } else {
                        message = "Le service est momentan\u00e9ment indisponible. V\u00e9rifiez l'historique de vos op\u00e9rations dans votre compte avant de recommencer.";
                    }
                    mainActivity.showConnectionError(TranslationTable.translate(message));
                    break;
                }
                break;
            default:
                super.onReceivedHttpError(view, request, errorResponse);
                break;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        String message;
        switch (this.kind) {
            case 0:
                // Errors in subresources or subframes are ignored.
                if (!request.isForMainFrame()) {
                    return;
                }
                MainActivity mainActivity = (MainActivity) this.owner;
                mainActivity.cancelLoadTimeout();
                // A failed non-GET request disables retry and shows the message about checking
                // account history.
                if (!"GET".equalsIgnoreCase(request.getMethod())) {
                    mainActivity.retryAllowed = false;
                    mainActivity.showConnectionError(TranslationTable.translate("Connexion interrompue. V\u00e9rifiez l'historique de vos op\u00e9rations dans votre compte avant de recommencer."));
                    return;
                }
                mainActivity.retryAllowed = true;
                String url = request.getUrl().toString();
                // While Tor is already connecting, a failure is reported as an interrupted
                // fallback connection rather than triggering another switch.
                if (mainActivity.torManager.connecting) {
                    message = "La connexion de secours a \u00e9t\u00e9 interrompue.";
                } else if (mainActivity.getConnectionPrefs().getBoolean("tor_requested", false)) {
                    // With the Tor route requested, a running Tor takes no action, and a stopped
                    // one is started with the failed URL.
                    if (mainActivity.torManager.running) {
                        return;
                    }
                    mainActivity.startTor(url, null);
                    return;
                } else if (AppUtils.findTorUrl(url) != null) {
                    mainActivity.verifyConnection(url, true);
                    return;
                } else {
                    message = "La page n'est pas accessible pour le moment.";
                }
                mainActivity.showConnectionError(TranslationTable.translate(message));
                return;
            default:
                super.onReceivedError(view, request, error);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        switch (this.kind) {
            case 0:
                // The handler is cancelled first, so the load never proceeds past a certificate
                // error.
                handler.cancel();
                String url = error.getUrl();
                MainActivity mainActivity = (MainActivity) this.owner;
                // The fallback check runs only on a direct connection, for a URL with a Tor
                // counterpart that matches the page the WebView shows. Certificate errors for
                // other resources are only cancelled.
                if (!mainActivity.torManager.connecting && !mainActivity.isTorRequested() && url != null && AppUtils.findTorUrl(url) != null && url.equals(webView.getUrl())) {
                    mainActivity.cancelLoadTimeout();
                    mainActivity.retryAllowed = true;
                    mainActivity.verifyConnection(url, true);
                    break;
                }
                break;
            default:
                super.onReceivedSslError(webView, handler, error);
                break;
        }
    }

    @Override // android.webkit.WebViewClient
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        switch (this.kind) {
            // The activity is recreated with a new WebView, and returning true keeps the app
            // process alive after the renderer dies.
            case 0:
                ((MainActivity) this.owner).recreate();
                return true;
            default:
                return super.onRenderProcessGone(view, detail);
        }
    }
}
