/*
 * Runs a Tor connection for the main activity and routes its WebView through it. startBridge tries
 * the connection methods in bridgeTypes order on a single-thread executor, and tryNextBridge moves
 * on when one fails. handleFailure either relaunches the app after an early failure or stops and
 * runs the retry callback. applyProxy points the WebView at Tor's SOCKS port once the ports are
 * known, and stopTor tears everything down. The generation counter is bumped on each stop so
 * asynchronous tasks can spot a stale attempt.
 */
package unnamed;

import IPtProxy.Controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.android.eloto.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.chromium.support_lib_boundary.ProxyControllerBoundaryInterface;
import org.torproject.jni.TorService;

public final class TorConnector {
	/**
	 * Captures the digits that follow PROGRESS= in a status string.
	 */
	public static final Pattern PROGRESS_PATTERN = Pattern.compile("PROGRESS=(\\d+)");
	public static final String[] BRIDGE_TYPES = {"direct", "obfs4", "snowflake"};
	public static boolean bridgeFallback;
	/**
	 * The flag is static, so it is shared by all connector instances; handleFailure sets it and
	 * nothing in this class clears it.
	 */
	public static boolean stopRequested = false;

	public final MainActivity activity;
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public final ProxyCallback proxyCallback = new ProxyCallback(this);
	/**
	 * A single thread runs tasks in submission order, so the cleanup task queued by stopTor runs
	 * after any start task already queued.
	 */
	public final ExecutorService executor = Executors.newSingleThreadExecutor();
	/** Connection methods, tried in order. */
	public String[] bridgeTypes = BRIDGE_TYPES;
	public final TorTask timeoutRunnable = new TorTask(this, (byte) 0);
	public long startTime;
    public volatile boolean running;
	public boolean connecting;
	public boolean connected;
    /**
     * tryNextBridge increments bridgeIndex before using it, so the index names the method
     * currently being tried.
     */
    public int retryCount, bridgeIndex;
	public String bridgeLine;
	public SettingsConsumer statusListener;
	public long lastRetry;
	public Controller controller;

	public TorStatusReceiver receiver;
	public volatile TorService torService;
	public TorServiceConnection serviceConnection;
	public boolean serviceBound;

	/** Bumped on every stop so callbacks from an earlier attempt can tell they are stale. */
	public volatile int generation;

	public MainActivityTask pendingCallback, retryCallback;


	public TorConnector(MainActivity activity) { this.activity = activity; }

	public final void applyProxy() {
		// Does nothing unless a live service belongs to a running, connected attempt.
		if (!running || !connected || torService == null) return;
		int socks = torService.getSocksPort();
		int http = torService.getHttpTunnelPort();
		// Ports below 1 count as not ready, and the whole check is retried 500 ms later.
		if (socks < 1 || http < 1) { mainHandler.postDelayed(new TorTask(this, (byte) 2), 500); return; }
		try {
			var rules = new ArrayList<ProxyRuleEntry>();
			// Only a SOCKS rule is set and the bypass list is empty, so all hosts use it; the HTTP
			// tunnel port goes to the completion task instead.
			rules.add(new ProxyRuleEntry("socks://127.0.0.1:" + socks));
			var bypasses = new ArrayList<String>();
			var config = new ProxySettings(rules, bypasses);
			// Tag the callback with the current generation so a later stop makes it stale.
			var myGen = generation;
			ProxyController.checkSupported();
			ProxyControllerHolder.controller.applyProxyOverride(config, proxyCallback, new ProxyAppliedTask(this, myGen, http, (byte) 0));
		} catch (Exception e) { handleFailure(); }
	}

	/**
	 * Parses space-separated key=value tokens, skipping tokens with no '=' or with '=' first; a
	 * repeated key keeps its last value. Example: "url=u fronts=a,b" gives broker URL u, fronts
	 * a,b and empty ICE servers.
	 */
	public final void configureSnowflake(String extra) {
		Map<String, String> args = new HashMap<>();
		for (String pair : extra.split(" ")) {
			int eq = pair.indexOf('=');
			// Only the first '=' splits the token, so a value may itself contain '='.
			if (eq > 0) args.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		controller.setSnowflakeIceServers(args.getOrDefault("ice", ""));
		controller.setSnowflakeBrokerUrl(args.getOrDefault("url", ""));
		// If both keys are present, "fronts" takes precedence over "front".
		controller.setSnowflakeFrontDomains(args.getOrDefault("fronts", args.getOrDefault("front", "")));
		controller.setSnowflakeAmpCacheUrl("");
		controller.setSnowflakeSqsUrl("");
		controller.setSnowflakeSqsCreds("");
	}

	public final void handleFailure() {
		// Ignored when no attempt is running or connecting.
		if (!running && !connecting) return;
		stopRequested = true;
		// A failure within 10 s of startTime, before connecting, relaunches the app at most once
		// per 120 s of wall-clock time. For example, early failures at t and t+60 s relaunch only
		// the first time; the second falls through to stop and retry.
		if (running && !connected && SystemClock.elapsedRealtime() - startTime < 10_000) {
			var preferences = activity.getSharedPreferences("connection", Context.MODE_PRIVATE);
			var now = System.currentTimeMillis();
			if (now - preferences.getLong("tor_quick_retry", 0) > 120_000) {
				// commit() writes synchronously, which matters because restartApp exits the
				// process right after.
				preferences.edit().putLong("tor_quick_retry", now).commit();
				restartApp();
				return;
			}
		}
		// retryCallback is read before stopTor, which nulls it.
		var retry = retryCallback;
		stopTor(null, true);
		if (retry != null) retry.run();
	}

	public final void tryNextBridge() {
		if (!running) return;
		mainHandler.removeCallbacks(timeoutRunnable);
		bridgeIndex++;
		// With the three default types, reaching index 3 ends in handleFailure.
		if (bridgeIndex >= bridgeTypes.length) { handleFailure(); return; }
		startBridge(bridgeTypes[bridgeIndex]);
	}

	public final void restartApp() {
		var packageManager = activity.getPackageManager();
		var launchIntent = packageManager.getLaunchIntentForPackage(activity.getPackageName());
		// Without a launch intent nothing happens and the process keeps running.
		if (launchIntent == null) return;
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
			.putExtra("com.android.eloto.RESUME_TOR", true);
		activity.startActivity(launchIntent);
		// Exit the current process after relaunching.
		Runtime.getRuntime().exit(0);
	}

	// Stops Tor and tears down the WebView proxy and the service binding. Bumping the generation
	// first makes callbacks from the previous attempt stale.
	public final void stopTor(Runnable afterClear, boolean blockTraffic) {
		ProxyController proxyController = ProxyControllerHolder.controller;
		generation++;
		running = false;
		connecting = false;
		connected = false;
		mainHandler.removeCallbacks(timeoutRunnable);
		ApiClient.torPort = 0;

		if (blockTraffic) {
			// Route the WebView through an unused local port so no traffic goes out.
			if (WebViewFeatures.isSupported("PROXY_OVERRIDE")) {
				var rules = new ArrayList<ProxyRuleEntry>();
				var bypasses = new ArrayList<String>();
				rules.add(new ProxyRuleEntry("socks://127.0.0.1:9"));
				var config = new ProxySettings(rules, bypasses);
				ProxyController.checkSupported();
				// In the blocking branch afterClear is never run.
				proxyController.applyProxyOverride(config, proxyCallback, new RunnableWrapper(null, (byte) 2));
			}
		} else {
			if (WebViewFeatures.isSupported("PROXY_OVERRIDE")) {
				// Clear the WebView's proxy override.
				ProxyController.checkSupported();
				var clearCallback = new RunnableWrapper(afterClear, (byte) 10);
				if (!WebViewFeatures.proxyOverride.isSupportedByWebView()) {
					// This throws when the WebView APK lacks proxy-override support even though
					// the feature check passed.
					throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
				}
				var boundary = (ProxyControllerBoundaryInterface) proxyController.boundaryInterface;
				// The boundary controller is fetched once and cached on proxyController.
				if (boundary == null) {
					boundary = WebViewProviderHolder.factory.getProxyController();
					proxyController.boundaryInterface = boundary;
				}
				boundary.clearProxyOverride(clearCallback, proxyCallback);
			} else if (afterClear != null) {
				// Without proxy override support, afterClear runs at once on the calling thread.
				afterClear.run();
			}
		}

		var serviceReceiver = receiver;
		if (serviceReceiver != null) {
			// Errors from unregistering or unbinding are swallowed so teardown continues.
			try { activity.unregisterReceiver(serviceReceiver); } catch (Exception ignored) {}
			receiver = null;
		}
		if (serviceBound) {
			var connection = serviceConnection;
			if (connection != null) {
				try { activity.unbindService(connection); } catch (Exception ignored) {}
				serviceBound = false;
			}
		}
		torService = null;
		serviceConnection = null;
		pendingCallback = null;
		retryCallback = null;
		statusListener = null;

		// The rest of the shutdown runs on the executor as TorTask mode 1, after any start task
		// already queued.
		executor.execute(new TorTask(this, (byte) 1));
	}

	public final void startBridge(String bridge) {
		// "direct" uses no bridge lines; any other name loads the lines for that type, and a load
		// error or an empty list moves on to the next method.
		boolean usesBridge = !bridge.equals("direct");
		List<String> lines;
		if (usesBridge) {
			try { lines = BridgeLines.loadBridgeLines(activity, bridge); }
			catch (Exception ignored) { tryNextBridge(); return; }
			if (lines.isEmpty()) { tryNextBridge(); return; }
			// statusListener must be set before each call, because stopTor nulls it and it is used
			// here without a check.
			statusListener.accept(TranslationTable.translate("Essai du pont ") + bridge + "…");
		} else {
			lines = Collections.emptyList();
			statusListener.accept(TranslationTable.translate("Connexion Tor directe…"));
		}
		// The generation is read on the calling thread, so the task can tell whether a stop
		// happened after it was queued.
		int current = generation;
		executor.execute(new BridgeStartTask(this, bridge, current, usesBridge, lines));
	}

}
