/*
 * Runs one of two background jobs, picked by mode; any mode other than 0 or 1 makes run() do
 * nothing. Mode 0 first checks that the active network has internet capability. If it does, it
 * submits host probes and two fallback-host resolve tasks on the probe's executor, waits for them
 * under one shared deadline, and folds the answers into a ConnectivityState. That state is posted
 * to the probe's handler. Mode 1 fetches a URL with the WebView cookies into the cache "exports"
 * folder and hands the file to the UI thread. On any failure it deletes the partial file and posts
 * an ErrorCallback instead.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import com.android.eloto.MainActivity;
import com.android.eloto.UrlPolicy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Consumer;

/**
 * The four untyped fields are read differently per mode. Mode 0 runs a connectivity probe and mode 1
 * downloads a file. The casts in run() throw ClassCastException
 * if the fields do not match the mode.
 */
public final class BackgroundJob implements Runnable {
    /**
     * In mode 0 these hold the ConnectivityProbe, the primary host, an optional secondary host and
     * the result Consumer. In mode 1 they hold the FileTransferHandler, the URL, the
     * Content-Disposition value and the MIME type.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final byte mode;

    public BackgroundJob(Object first, Object second, Object third, Object fourth, byte mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ConnectivityProbe connectivityProbe = (ConnectivityProbe)this.first;
                String primaryHost = (String)this.second;
                String secondaryHost = (String)this.third;
                Consumer consumer = (Consumer)this.fourth;
                ExecutorService executorService = connectivityProbe.executor;
                // Maps each probed host name to its ConnectionState; the map travels inside the
                // ConnectivityState delivered to the consumer.
                HashMap<String, ConnectionState> results = new HashMap<>();

                // 1. Check that the active network offers internet access
                final ConnectivityManager connectivityManager = connectivityProbe.context.getSystemService(ConnectivityManager.class);
                NetworkCapabilities capabilities = null;
                if (connectivityManager != null) {
                    Network activeNetwork = connectivityManager.getActiveNetwork();
                    if (activeNetwork != null) {
                        capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    }
                }

                ConnectionState primaryState;
                ConnectivityState overallState;

                // No active network, or no capabilities at all, also counts as blocked, and no probe
                // is started.
                if (capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    // Blocked if underlying network is down
                    primaryState = ConnectionState.CONNECTION_BLOCKED;
                    results.put(primaryHost, primaryState);
                    overallState = new ConnectivityState(2, ConnectionState.CONNECTION_BLOCKED, results);
                } else {
                    // 2. Submit parallel host probes and fallback host checks
                    long startTime = System.currentTimeMillis();
                    // One absolute deadline is shared by every wait below, so all the waits
                    // together end about 12 s after the start rather than 12 s each; for example,
                    // a startTime of 1000 gives a cutoff of 13000.
                    long cutoff = startTime + 12000L;
                    // The byte tag tells HostProbeTask which probe this is: 0 for the primary
                    // host, 1 for the secondary.
                    Future<ConnectionState> primaryFuture = executorService.submit(new HostProbeTask(connectivityProbe, primaryHost, (byte)0));
                    Future<ConnectionState> secondaryFuture = null;
                    if (secondaryHost != null) {
                        secondaryFuture = executorService.submit(new HostProbeTask(connectivityProbe, secondaryHost, (byte)1));
                    }

                    ArrayList<Future<Boolean>> dnsFutures = new ArrayList<>();
                    String[][] fallbackHosts = ConnectivityProbe.fallbackHosts;
                    // Only the first two entries of fallbackHosts are used, so the array must hold
                    // at least two or this throws ArrayIndexOutOfBoundsException.
                    for (int i = 0; i < 2; i++) {
                        dnsFutures.add(executorService.submit(new HostResolveTask(fallbackHosts[i], (byte)0)));
                    }

                    // 3. Wait for primary probe tasks
                    ConnectionState primaryStateResult = ConnectivityProbe.awaitResult(primaryFuture, cutoff, ConnectionState.CONNECTION_BLOCKED);
                    results.put(primaryHost, primaryStateResult);

                    if (secondaryFuture != null) {
                        ConnectionState secondaryStateResult = ConnectivityProbe.awaitResult(secondaryFuture, cutoff, ConnectionState.CONNECTION_BLOCKED);
                        results.put(secondaryHost, secondaryStateResult);
                    }

                    // 4. Re-check network state (NET_CAPABILITY_VALIDATED)
                    ConnectivityManager cm = connectivityProbe.context.getSystemService(ConnectivityManager.class);
                    NetworkCapabilities activeCapabilities = null;
                    if (cm != null) {
                        Network activeNet = cm.getActiveNetwork();
                        if (activeNet != null) {
                            activeCapabilities = cm.getNetworkCapabilities(activeNet);
                        }
                    }

                    boolean hasValidatedCap = false;
                    if (activeCapabilities != null && activeCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        hasValidatedCap = true;
                    }

                    // Wait for the fallback host checks within the same cutoff
                    boolean dnsResolved = hasValidatedCap;
                    for (Future<Boolean> dnsFuture : dnsFutures) {
                        Boolean success = ConnectivityProbe.awaitResult(dnsFuture, cutoff, Boolean.FALSE);
                        dnsResolved |= success.booleanValue();
                    }

                    // 5. Build state
                    int globalState;
                    // Primary OK gives 1; otherwise 3 if the network is validated or any fallback
                    // host resolved, else 2. For example, primary BLOCKED, not validated and one
                    // fallback true gives 3.
                    if (primaryStateResult == ConnectionState.OK) {
                        globalState = 1;
                    } else {
                        globalState = dnsResolved ? 3 : 2;
                    }

                    overallState = new ConnectivityState(globalState, primaryStateResult, results);
                }

                // Both branches end here, so the consumer always gets a ConnectivityState, and it
                // runs on the handler's thread rather than on the executor.
                connectivityProbe.handler.post(new CallbackRunnable(connectivityProbe, consumer, overallState, (byte)1));
                return;
            case 1:
                FileTransferHandler transferHandler = (FileTransferHandler)this.first;
                String url = (String)this.second;
                String contentDisposition = (String)this.third;
                String mimeType = (String)this.fourth;
                MainActivity mainActivity = transferHandler.activity;
                File file = null;
                Exception failure;
                try {
                    HttpURLConnection connection = ApiClient.openConnection(new URL(url));
                    // With redirects turned off, a 3xx reply fails the 200 check below and is
                    // reported as an IOException.
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    // Sends the WebView's cookies for this URL, so the request carries the same
                    // session as the page that asked for it.
                    String cookie = CookieManager.getInstance().getCookie(url);
                    if (cookie != null) {
                        connection.setRequestProperty("Cookie", cookie);
                    }
                    try {
                        if (connection.getResponseCode() != 200) {
                            throw new IOException(TranslationTable.translate("Téléchargement indisponible"));
                        }
                        // The result of mkdirs is ignored; if the folder is missing, the
                        // FileOutputStream constructor throws, and the catch below handles it.
                        File exportDir = new File(mainActivity.getCacheDir(), "exports");
                        exportDir.mkdirs();
                        // The millisecond prefix keeps two downloads with the same guessed name
                        // from overwriting each other; UrlPolicy.safeName is applied to the
                        // guessed name before it is used.
                        file = new File(exportDir, System.currentTimeMillis() + "-" + UrlPolicy.safeName(URLUtil.guessFileName(url, contentDisposition, mimeType)));
                        try (InputStream inputStream = connection.getInputStream(); FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                            byte[] bytes = new byte[65536];
                            long totalRead = 0;
                            while (true) {
                                int read = inputStream.read(bytes);
                                if (read == -1) {
                                    break;
                                }
                                totalRead += read;
                                // Downloads are capped at 50 MB
                                if (totalRead > 52428800) {
                                    throw new IOException(TranslationTable.translate("Fichier limité à 50 Mo"));
                                }
                                fileOutputStream.write(bytes, 0, read);
                            }
                        }
                    } finally {
                        // Disconnects on both success and failure, before control reaches the
                        // success callback or the catch.
                        connection.disconnect();
                    }
                    // The success path returns here, so a finished file skips the delete below and
                    // stays in the cache.
                    mainActivity.runOnUiThread(new CallbackRunnable(transferHandler, file, mimeType));
                    return;
                } catch (Exception e) {
                    failure = e;
                }
                // file is non-null only when the failure came after the target was chosen; a
                // partly written or empty file is removed, while earlier failures leave nothing to
                // delete.
                if (file != null) {
                    file.delete();
                }
                // The error is delivered on the UI thread; the tag 7 selects which ErrorCallback
                // action runs.
                mainActivity.runOnUiThread(new ErrorCallback(transferHandler, failure, (byte)7));
                return;
        }
    }
}
