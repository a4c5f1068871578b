/*
 * Shows the site in a WebView under a full-screen status overlay, a thin progress bar along the
 * top and a corner options button, and routes loads either directly or through Tor. At startup, if
 * Tor is requested or the launch intent asks to resume it, Tor starts and the update check waits
 * for the connection; otherwise the intent's url or the home page loads and updates are checked at
 * once. When a load fails, verifyConnection probes the host and onConnectionVerified either shows
 * an error, waits for the network to return, or switches to automatic Tor. The helper tasks share
 * this activity's public fields, and navigationId and verifying let late probe results be dropped.
 * With the lock preference on, the screen is hidden and a device unlock is asked for on each
 * return to the foreground.
 */
package com.android.eloto;

import static unnamed.TranslationTable.translate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.torproject.jni.TorService;

import unnamed.ApkUpdater;
import unnamed.AppUtils;
import unnamed.BackgroundJob;
import unnamed.BottomSheetBuilder;
import unnamed.ConnectivityProbe;
import unnamed.ConnectivityState;
import unnamed.FileTransferHandler;
import unnamed.LoadTimeoutTask;
import unnamed.MainActivityTask;
import unnamed.MainWebViewClient;
import unnamed.PageBridge;
import unnamed.PopupWindowHost;
import unnamed.RunnableWrapper;
import unnamed.SettingsConsumer;
import unnamed.TorConnector;
import unnamed.TorServiceConnection;
import unnamed.TorStatusReceiver;

/** The app's one screen: the site in a WebView, with the overlay, the options and the connection logic around it. */
public final class MainActivity extends Activity {
    /** How long a connection method may stay without bootstrap progress before the next is tried. */
    public static final long TOR_METHOD_TIMEOUT = 45000L;
    /** While on automatic Tor, how often direct access is checked again. */
    static final long TOR_AUTO_CHECK_DELAY = 300000L;

    /**
     * Tied to the main looper, so work posted from network callbacks and background jobs touches
     * views on the UI thread; the load and Tor timeout tasks are posted here too, which is why the
     * cancel methods remove them from this handler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The site root with a trailing slash; startup loads it by default, and retry falls back to it
     * when the WebView has no URL or shows about:blank.
     */
    public final String homeUrl = BuildConfig.ORIGIN + "/";
    /** Run on every page of the site: gives the page its way to send messages to the app. */
    public final String bridgeScript = "window.ElotoApp={postMessage:function(m){ElotoNative.postMessage(typeof m==='string'?m:JSON.stringify(m));}};window.dispatchEvent(new Event('elotoready'));";

    public WebView webView;
    public LinearLayout overlayLayout;
    public ProgressBar spinner;
    public ProgressBar progressBar;
    public Button optionsButton;
    public TextView overlayText;
    public Button retryButton;

    public TorConnector torManager;
    public ApkUpdater updater;
    public FileTransferHandler fileTransfer;
    public ConnectivityProbe connectionChecker;
    public PageBridge pageBridge;

    /**
     * retryAllowed decides whether showConnectionError shows the retry button; verifying is true
     * only while a probe's result is still wanted; torStartDeferred marks a launch where the
     * update check waits for Tor; torAutoDirectCheck gates tryRestoreDirectAccess;
     * permissionSetupPending makes onResume finish the welcome chain.
     */
    public boolean retryAllowed, verifying, torAutoDirectCheck, torStartDeferred, hasStarted, permissionSetupPending;
    /** Counts page starts, so a load timeout can tell whether its load is still the current one. */
    public int pageStarts;
    /**
     * Raised by each verifyConnection; a probe result carries the value from its start and is
     * ignored once a newer probe has begun, e.g. probes numbered 1 then 2, result of 1 arriving
     * late compares 1 against 2 and is dropped.
     */
    public int navigationId;
    public long lastAppOpenTime;
    public LoadTimeoutTask loadTimeoutTask;
    /**
     * Null means nothing is pending; both cancel methods remove the posted task and null the
     * field, and scheduleTorAutoTimeout relies on that null to know it may schedule.
     */
    public MainActivityTask torTimeoutTask;
    /**
     * unlocking keeps onResume from opening a second prompt while one is up; unlocked lasts only
     * until the next onStop.
     */
    private boolean unlocked, unlocking;
    /**
     * The registered default-network callback, or null when none is; the callback compares itself
     * to this field before retrying, so one already unregistered does nothing if it still fires.
     */
    private ConnectivityManager.NetworkCallback networkWatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Multiple windows and script-opened windows let the page open popups, which go to the
        // WebChromeClient set below.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new MainWebViewClient(this, (byte) 0));
        webView.setWebChromeClient(new PopupWindowHost(this));
        fileTransfer = new FileTransferHandler(this);
        pageBridge = new PageBridge(this);
        // Registered under the same name that bridgeScript calls, so the page's
        // ElotoApp.postMessage reaches pageBridge; strings pass as they are, other values as JSON
        // text.
        webView.addJavascriptInterface(pageBridge, "ElotoNative");
        webView.setDownloadListener((url, userAgent, disposition, mime, length) -> {
            // Downloads of URLs that UrlPolicy does not call navigable are refused with a toast;
            // the rest are fetched by a BackgroundJob on a new thread so the main thread stays
            // free.
            if (!UrlPolicy.navigable(url)) {
                showToast(translate("Ce téléchargement n’est pas pris en charge."));
                return;
            }
            showToast(translate("Téléchargement du document…"));
            new Thread(new BackgroundJob(fileTransfer, url, disposition, mime, (byte) 1)).start();
        });
        // The WebView is added first; a FrameLayout draws children in order, so everything added
        // after it draws on top.
        frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        overlayLayout = new LinearLayout(this);
        overlayLayout.setOrientation(LinearLayout.VERTICAL);
        overlayLayout.setGravity(Gravity.CENTER);
        overlayLayout.setBackgroundColor(Color.WHITE);
        overlayLayout.setPadding(dp(32), dp(32), dp(32), dp(32));
        spinner = new ProgressBar(this);
        overlayText = new TextView(this);
        overlayText.setTextColor(Color.BLACK);
        overlayText.setTextSize(17);
        overlayText.setGravity(Gravity.CENTER);
        overlayText.setPadding(0, dp(16), 0, dp(16));
        retryButton = new Button(this);
        retryButton.setText(translate("Réessayer"));
        retryButton.setTextColor(Color.WHITE);
        retryButton.setBackgroundColor(BottomSheetBuilder.COLOR_ACCENT);
        retryButton.setOnClickListener(v -> retry());
        overlayLayout.addView(spinner);
        overlayLayout.addView(overlayText);
        overlayLayout.addView(retryButton);
        // Same full size as the WebView and added after it, so while visible it hides the page
        // completely.
        frame.addView(overlayLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        // Indeterminate and 4 dp tall, pinned to the top edge above both the page and the overlay.
        frame.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(4), Gravity.TOP));
        optionsButton = new Button(this);
        optionsButton.setText(translate("Réglages"));
        optionsButton.setTextColor(Color.WHITE);
        optionsButton.setBackgroundColor(BottomSheetBuilder.COLOR_ACCENT);
        optionsButton.setOnClickListener(v -> showOptions());
        FrameLayout.LayoutParams corner = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        corner.setMargins(dp(16), dp(16), dp(16), dp(16));
        // Added last, so it stays above the overlay and the options stay reachable while an error
        // or status shows.
        frame.addView(optionsButton, corner);
        setContentView(frame);

        torManager = new TorConnector(this);
        updater = new ApkUpdater(this);
        connectionChecker = new ConnectivityProbe(this);

        // The overlay starts shown with its spinner and no retry button, whichever branch below
        // loads the first page.
        showWelcome(translate("Ouverture de l'accueil…"));
        if (isTorRequested() || getIntent().getBooleanExtra("com.android.eloto.RESUME_TOR", false)) {
            // The update check waits for Tor: MainActivityTask 5 runs it once connected.
            torStartDeferred = true;
            startTor(homeUrl, null);
        } else {
            // A link that is no page of the site leaves the app on its home page.
            String url = getIntent().getStringExtra("url");
            if (url == null || !handleUrl(url)) navigateTo(homeUrl);
            updater.checkForUpdate(false);
        }
        // The welcome chain (task 10) runs on every launch until completePermissionSetup stores
        // setup_done, which lives in the activity's own preferences, not the connection ones.
        if (!getPreferences(MODE_PRIVATE).getBoolean("setup_done", false)) new MainActivityTask(this, (byte) 10).run();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see the newest intent; an intent without a url extra
        // changes nothing on screen.
        setIntent(intent);
        String url = intent.getStringExtra("url");
        if (url != null) handleUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A welcome chain left pending, e.g. while the user was on a system screen, is closed on
        // return, which also stores setup_done.
        if (permissionSetupPending) completePermissionSetup();
        // Runs on every resume; per the updater's own notes, this is also where the install is
        // offered again after the settings screen.
        updater.pollDownloadStatus();
        // The lock is checked on each resume; together with onStop clearing unlocked, every return
        // to the foreground prompts again.
        if (getPreferences(MODE_PRIVATE).getBoolean("lock", false) && !unlocked && !unlocking) unlockApp();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Back in the foreground, a locked app asks again.
        unlocked = false;
    }

    @Override
    protected void onDestroy() {
        // The updater is marked cancelled and its queued work cleared first, so late update
        // results neither run their steps nor show toasts for a finished activity.
        updater.cancelled = true;
        updater.handler.removeCallbacksAndMessages(null);
        cancelLoadTimeout();
        cancelTorTimeout();
        // The network callback must not outlive the activity, or it would post retries to a
        // destroyed screen.
        unwatchNetwork();
        // The Tor service and status receiver are bound to this activity; a new one starts Tor again.
        if (torManager.running || torManager.connecting) torManager.stopTor(null, false);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 11 that carries a URI goes to fileTransfer.save; a
        // cancelled or empty result is ignored.
        if (requestCode == 11 && resultCode == RESULT_OK && data != null && data.getData() != null) fileTransfer.save(data.getData());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == 20 || requestCode == 21) Notifications.onPermissionResult(this, granted);
        if (requestCode == 21) {
            // Request 21 continues the chain: location is asked for as request 22 only when not
            // already held, otherwise the chain goes straight to the install check.
            if (checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 22);
            else checkInstallPermissions();
        } else if (requestCode == 22) {
            // The install check comes only once location is granted.
            if (granted) checkInstallPermissions();
            else completePermissionSetup();
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A separate preference file holding tor_requested, tor_auto and tor_last_mode, apart from the
     * activity's own preferences.
     */
    public SharedPreferences getConnectionPrefs() {
        return getSharedPreferences("connection", Context.MODE_PRIVATE);
    }

    public boolean isTorRequested() {
        // Set by startTor only when not on automatic Tor, so it stands for the user's own choice.
        return getConnectionPrefs().getBoolean("tor_requested", false);
    }

    /** Tor chosen by the user, also while an attempt has failed; automatic Tor is not chosen. */
    public boolean isTorActive() {
        return isTorRequested();
    }

    public void navigateTo(String url) {
        // Loading a page ends any wait for the network, whose retry would otherwise replace this
        // navigation.
        unwatchNetwork();
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /** The site's pages load here (true); other links go to the app that takes them; the rest is refused. */
    public boolean handleUrl(String url) {
        // Site pages and internal links load in the WebView and return true; onCreate falls back
        // to the home page on false.
        if (AppUtils.isHomeSiteUrl(url) || UrlPolicy.internal(url)) {
            navigateTo(url);
            return true;
        }
        // Refused: anything UrlPolicy.external rejects, plus https links it accepts but that are
        // not navigable; the scheme test ignores case over six characters, so "HTTPS:" counts as
        // https.
        if (!UrlPolicy.external(url) || url.regionMatches(true, 0, "https:", 0, 6) && !UrlPolicy.navigable(url)) {
            showToast(translate("Lien non autorisé"));
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            showToast(translate("Aucune application disponible pour ce lien."));
        }
        // False even when another app opened the link, since nothing loaded in the WebView.
        return false;
    }

    public void showWelcome(String text) {
        // Any status shown here also ends the wait for the network, so a retry or new probe
        // replaces the "no Internet" state.
        unwatchNetwork();
        overlayLayout.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        overlayText.setText(text);
    }

    public void showTorConnecting(String status) {
        showWelcome(status);
    }

    public void showConnectionError(String message) {
        // Clearing verifying means a probe still running when this error shows has its result
        // ignored.
        verifying = false;
        progressBar.setVisibility(View.GONE);
        overlayLayout.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.GONE);
        overlayText.setText(message);
        retryButton.setVisibility(retryAllowed ? View.VISIBLE : View.GONE);
    }

    private void retry() {
        String url = webView.getUrl();
        if (url == null || "about:blank".equals(url)) url = homeUrl;
        showWelcome(translate("Ouverture de l'accueil…"));
        // Tor is started again only when the user chose it and no attempt is connecting; otherwise
        // the URL simply loads, including while an attempt is under way.
        if (isTorRequested() && !torManager.connecting) startTor(url, null);
        else navigateTo(url);
    }

    public void cancelLoadTimeout() {
        // Clears the field even when nothing was posted, so it can be called any number of times.
        if (loadTimeoutTask != null) mainHandler.removeCallbacks(loadTimeoutTask);
        loadTimeoutTask = null;
    }

    public void cancelTorTimeout() {
        if (torTimeoutTask != null) mainHandler.removeCallbacks(torTimeoutTask);
        torTimeoutTask = null;
    }

    /** On automatic Tor, direct access is checked again later (MainActivityTask 6). */
    public void scheduleTorAutoTimeout() {
        // At most one Tor timeout is pending, and this one only on automatic Tor; the delay is
        // 300000 ms, five minutes.
        if (torTimeoutTask != null || !getConnectionPrefs().getBoolean("tor_auto", false)) return;
        torTimeoutTask = new MainActivityTask(this, (byte) 6);
        mainHandler.postDelayed(torTimeoutTask, TOR_AUTO_CHECK_DELAY);
    }

    /** Diagnoses why the site does not load; when the network blocks it and auto is set, Tor takes over. */
    public void verifyConnection(String url, boolean auto) {
        verifying = true;
        // The number is taken before the probe starts, so a second call while the first runs
        // supersedes it.
        int navigation = ++navigationId;
        showWelcome(translate("Vérification de la connexion…"));
        Consumer<ConnectivityState> consumer = state -> onConnectionVerified(navigation, url, auto, state);
        // Only the URL's host is handed to the probe, run on the checker's executor; its result
        // comes back through consumer.
        connectionChecker.executor.execute(new BackgroundJob(connectionChecker, Uri.parse(url).getHost(), null, consumer, (byte) 0));
    }

    private void onConnectionVerified(int navigation, String url, boolean auto, ConnectivityState state) {
        // Dropped if a newer probe started or an error was shown in the meantime.
        if (navigation != navigationId || !verifying) return;
        verifying = false;
        // Status 1 means the page is unreachable, 2 means no Internet (and the network is watched
        // for its return); any other status means the network blocks the site, which leads to
        // automatic Tor only when auto is set.
        if (state.status == 1) {
            showConnectionError(translate("La page n'est pas accessible pour le moment."));
        } else if (state.status == 2) {
            showConnectionError(translate("Aucune connexion Internet. Lumora se rechargera dès que le réseau sera de retour."));
            watchNetwork();
        } else if (auto) {
            // tor_auto is stored before startTor, so startTor does not record tor_requested and
            // automatic Tor stays apart from the user's choice.
            getConnectionPrefs().edit().putBoolean("tor_auto", true).apply();
            showToast(translate("Tor activé automatiquement : Lumora est bloqué sur ce réseau."));
            showTorConnecting(translate(state.primary.message) + translate("\nPassage par Tor…"));
            startTor(url, null);
        } else {
            showConnectionError(translate(state.primary.message));
        }
    }

    /** While "no Internet" shows, the page is tried again once the default network reaches the Internet. */
    private void watchNetwork() {
        networkWatch = new ConnectivityManager.NetworkCallback() {
            @Override public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                // A validated default network triggers retry on the main thread; retry goes
                // through showWelcome, which unregisters this callback, so it fires at most once.
                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) mainHandler.post(() -> { if (networkWatch == this) retry(); });
            }
        };
        getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(networkWatch);
    }

    private void unwatchNetwork() {
        // Nothing to do when no callback is registered.
        if (networkWatch == null) return;
        getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkWatch);
        networkWatch = null;
    }

    /** Once the probe found direct access back, the next navigation leaves automatic Tor. */
    public boolean tryRestoreDirectAccess(String url) {
        // Acts only when the probe has flagged direct access, automatic Tor is on, and the user
        // did not choose Tor; false lets the caller navigate itself.
        if (!torAutoDirectCheck || !getConnectionPrefs().getBoolean("tor_auto", false) || isTorRequested()) return false;
        // Cleared first so the switch back happens once per flag.
        torAutoDirectCheck = false;
        cancelTorTimeout();
        getConnectionPrefs().edit().putBoolean("tor_auto", false).apply();
        // The page loads only after Tor has stopped, as the stop callback; returning true tells
        // the caller not to load it too.
        torManager.stopTor(new RunnableWrapper(() -> navigateTo(url), (byte) 0), false);
        showToast(translate("Accès direct rétabli"));
        return true;
    }

    /**
     * Sets Tor going: the methods in order from the last one that worked, the service bound and its
     * status followed, the first method started (TorResultNotifier times each one once configured).
     * callback runs instead when Tor is already starting or in use.
     */
    public void startTor(String url, Runnable callback) {
        TorConnector tor = torManager;
        // A second call while Tor runs or connects starts nothing new and just runs callback.
        if (tor.running || tor.connecting) {
            if (callback != null) callback.run();
            return;
        }
        if (!getConnectionPrefs().getBoolean("tor_auto", false)) getConnectionPrefs().edit().putBoolean("tor_requested", true).apply();
        // The attempt state is reset: start and last retry times now, no retries, and the method
        // index at the first entry.
        tor.running = true;
        tor.connected = false;
        tor.startTime = SystemClock.elapsedRealtime();
        tor.lastRetry = tor.startTime;
        tor.retryCount = 0;
        tor.bridgeIndex = 0;
        String last = getConnectionPrefs().getString("tor_last_mode", "direct");
        List<String> order = new ArrayList<>(Arrays.asList(TorConnector.BRIDGE_TYPES));
        // The last method that worked moves to the front, e.g. types A, B, C with C stored give C,
        // A, B; a stored name not in the list leaves the order as it is, because remove returns
        // false.
        if (order.remove(last)) order.add(0, last);
        tor.bridgeTypes = order.toArray(new String[0]);
        tor.statusListener = new SettingsConsumer(this, (byte) 4);
        // Task 5 runs once connected (the deferred update check), task 9 on retries; the status
        // listener is SettingsConsumer kind 4.
        tor.pendingCallback = new MainActivityTask(this, (byte) 5);
        tor.retryCallback = new MainActivityTask(this, (byte) 9);
        tor.receiver = new TorStatusReceiver(tor);
        // The status receiver is registered before the service is bound and not exported, so it
        // gets only this app's status broadcasts.
        ContextCompat.registerReceiver(this, tor.receiver, new IntentFilter(TorService.ACTION_STATUS), ContextCompat.RECEIVER_NOT_EXPORTED);
        tor.serviceConnection = new TorServiceConnection(tor);
        // serviceBound records whether binding succeeded.
        tor.serviceBound = bindService(new Intent(this, TorService.class), tor.serviceConnection, Context.BIND_AUTO_CREATE);
        tor.startBridge(tor.bridgeTypes[0]);
    }

    /** Hides the screen holding the site until the device's biometrics or screen lock confirm the user. */
    public void unlockApp() {
        // Set before the prompt opens so onResume does not start another.
        unlocking = true;
        ((View) webView.getParent()).setVisibility(View.INVISIBLE);
        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(this).setTitle(translate("Déverrouiller Lumora"));
        // The weak-biometric-or-credential choice is set only from API 30; below, the builder
        // keeps its default authenticators.
        if (Build.VERSION.SDK_INT >= 30) builder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
        // Callbacks run on the main executor, so they can change views directly.
        builder.build().authenticate(new CancellationSignal(), getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                // Success clears unlocking and shows the content again; unlocked then holds until
                // onStop.
                unlocking = false;
                unlocked = true;
                ((View) webView.getParent()).setVisibility(View.VISIBLE);
            }

            @Override public void onAuthenticationError(int errorCode, CharSequence errString) {
                // The site stays hidden: without the unlock the app closes.
                unlocking = false;
                finish();
            }
        });
    }

    /** The end of the welcome chain. */
    public void completePermissionSetup() {
        // setup_done in the activity's preferences keeps onCreate from starting the welcome chain
        // again.
        permissionSetupPending = false;
        getPreferences(MODE_PRIVATE).edit().putBoolean("setup_done", true).apply();
    }

    public void checkInstallPermissions() {
        // Below API 26, or once installs are already allowed, the chain ends without a sheet.
        if (Build.VERSION.SDK_INT < 26 || getPackageManager().canRequestPackageInstalls()) {
            completePermissionSetup();
            return;
        }
        BottomSheetBuilder sheet = new BottomSheetBuilder(this);
        sheet.setTitle(translate("Mises à jour"));
        sheet.setMessage(translate("Autorisez Lumora à installer ses mises à jour."));
        // Opening the settings is task 11; "later" and cancelling the sheet both lead to task 0.
        sheet.addButton(translate("Ouvrir les réglages"), new MainActivityTask(this, (byte) 11), true);
        sheet.addButton(translate("Plus tard"), new MainActivityTask(this, (byte) 0), false);
        sheet.dismissAction = new MainActivityTask(this, (byte) 0);
        sheet.show();
    }

    private void showOptions() {
        BottomSheetBuilder sheet = new BottomSheetBuilder(this);
        sheet.setTitle(translate("Options Lumora"));
        // Uses isTorActive, so automatic Tor shows the switch as off.
        addSwitch(sheet, translate("Connexion Tor"), isTorActive(), (byte) 0);
        addSwitch(sheet, "Notifications", getSharedPreferences("native-notifications", MODE_PRIVATE).getBoolean("enabled", false), (byte) 1);
        addSwitch(sheet, translate("Verrouillage"), getPreferences(MODE_PRIVATE).getBoolean("lock", false), (byte) 2);
        sheet.addButton(translate("Mises à jour"), new MainActivityTask(this, (byte) 2), false);
        sheet.addButton(translate("Autorisations"), new MainActivityTask(this, (byte) 3), false);
        sheet.addButton(translate("Aide"), new MainActivityTask(this, (byte) 4), false);
        sheet.show();
    }

    /**
     * Each toggle closes the sheet and passes the new state to SettingsConsumer with kind 0 for
     * Tor, 1 for notifications and 2 for the lock.
     */
    private void addSwitch(BottomSheetBuilder sheet, String label, boolean on, byte kind) {
        Switch row = new Switch(this);
        row.setText(label);
        row.setTextColor(Color.BLACK);
        row.setChecked(on);
        row.setPadding(0, dp(12), 0, dp(12));
        row.setOnCheckedChangeListener((view, checked) -> {
            sheet.dismiss();
            new SettingsConsumer(this, kind).accept(checked);
        });
        // Inserted just before the button column, so switches appear above the buttons in the
        // order added: root holds title, message, column, so the first goes at index 2, pushing
        // the column to 3, where the next one goes.
        sheet.root.addView(row, sheet.root.indexOfChild(sheet.buttonsContainer));
    }

    private int dp(int value) {
        // Rounds to whole pixels, e.g. 16 dp at density 2.75 gives 44 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
