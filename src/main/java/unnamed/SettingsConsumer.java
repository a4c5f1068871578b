/*
 * A Consumer bound to MainActivity whose kind picks the setting it applies. Kind 0 turns Tor
 * routing on or off, 1 toggles periodic notifications, and 2 toggles the app lock. Kind 3 reacts
 * to a connectivity probe while Tor auto mode is connecting, and any other kind shows a connecting
 * status string. The argument's type depends on kind, so passing the wrong type fails with a
 * ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;

import androidx.work.WorkManager;

import com.android.eloto.MainActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.function.Consumer;

public final class SettingsConsumer implements Consumer {
    public final byte kind;
    public final MainActivity activity;

    public SettingsConsumer(MainActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) {
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0: {
                Boolean enabled = (Boolean) obj;
                // true runs the enable path; false falls through to the disable path below.
                if (enabled) {
                    // If Tor is already active, enabling does nothing.
                    if (!mainActivity.isTorActive()) {
                        // Enabling by hand clears tor_auto, the Tor timeout and
                        // torAutoDirectCheck, so the automatic mode no longer applies.
                        mainActivity.getConnectionPrefs().edit().putBoolean("tor_auto", false).apply();
                        mainActivity.cancelTorTimeout();
                        mainActivity.torAutoDirectCheck = false;
                        TorConnector torConnector = mainActivity.torManager;
                        // While Tor is already connecting or running, only the request flag is
                        // stored and a toast is shown; no second start is made.
                        if (torConnector.connecting || torConnector.running) {
                            mainActivity.getConnectionPrefs().edit().putBoolean("tor_requested", true).apply();
                            mainActivity.showToast(TranslationTable.translate("Tor activé"));
                            return;
                        }
                        // Tor starts on the page the WebView currently shows, or on a fixed
                        // default address when getUrl returns null.
                        String url = mainActivity.webView.getUrl();
                        if (url == null) {
                            url = "https://sample.example/";
                        }
                        mainActivity.startTor(url, null);
                        return;
                    }
                    return;
                }
                // Disabling increments navigationId, clears verifying, cancels both timeouts and
                // resets torAutoDirectCheck before Tor is stopped.
                mainActivity.navigationId++;
                mainActivity.verifying = false;
                mainActivity.cancelLoadTimeout();
                mainActivity.cancelTorTimeout();
                mainActivity.torAutoDirectCheck = false;
                // One editor writes both flags, so they are applied together.
                mainActivity.getConnectionPrefs().edit().putBoolean("tor_requested", false).putBoolean("tor_auto", false).apply();
                // stopTor receives a MainActivityTask of kind 8 and false.
                mainActivity.torManager.stopTor(new MainActivityTask(mainActivity, (byte) 8), false);
                mainActivity.showToast(TranslationTable.translate("Tor désactivé"));
                return;
            }
            case 1: {
                Boolean enabled = (Boolean) obj;
                SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("native-notifications", Context.MODE_PRIVATE);
                // The direction comes from the stored "enabled" preference, not from the argument.
                // A set flag is turned off immediately, while an unset one only opens a
                // confirmation sheet.
                if (sharedPreferences.getBoolean("enabled", false)) {
                    // Turn periodic notifications off and cancel their scheduled work.
                    sharedPreferences.edit().putBoolean("enabled", false).apply();
                    WorkManager instance = WorkManager.getInstance(mainActivity);
                    // Cancels by unique work name, so this name must match the one used when the
                    // work was scheduled.
                    instance.cancelUniqueWork("eloto-notifications");
                    Context applicationContext = mainActivity.getApplicationContext();
                    // The Firebase step runs only when AppUtils.isFirebaseReady is true. The
                    // instance is obtained under the FirebaseMessaging class lock.
                    if (AppUtils.isFirebaseReady()) {
                        FirebaseMessaging messaging;
                        synchronized (FirebaseMessaging.class) {
                            messaging = FirebaseMessaging.getInstance(FirebaseAppInfo.getDefault());
                        }
                        ResultCallback resultCallback = new ResultCallback();
                        // Queues an ErrorCallback holding resultCallback on the messaging
                        // executor. An ErrorLog of kind 27 is added as a listener to that
                        // callback's task on the main thread.
                        messaging.executor.execute(new ErrorCallback(messaging, resultCallback, (byte) 8));
                        ErrorLog errorLog = new ErrorLog(applicationContext, (byte) 27);
                        resultCallback.task.addListener(TaskExecutors.MAIN_THREAD, errorLog);
                    }
                    mainActivity.showToast(TranslationTable.translate("Notifications périodiques désactivées"));
                    return;
                }
                // Nothing is stored on this path. Only the Activer button carries an action, a
                // MainActivityTask of kind 12, while Annuler passes null.
                BottomSheetBuilder bottomSheetBuilder = new BottomSheetBuilder(mainActivity);
                bottomSheetBuilder.setTitle("Notifications");
                bottomSheetBuilder.setMessage(TranslationTable.translate("SAMPLE vérifiera vos notifications environ toutes les 15 minutes."));
                bottomSheetBuilder.addButton(TranslationTable.translate("Activer"), new MainActivityTask(mainActivity, (byte) 12), true);
                bottomSheetBuilder.addButton(TranslationTable.translate("Annuler"), null, false);
                bottomSheetBuilder.show();
                return;
            }
            case 2: {
                Boolean enabled = (Boolean) obj;
                String message;
                // A set lock flag is simply cleared, and a toast reports it.
                if (mainActivity.getPreferences(Context.MODE_PRIVATE).getBoolean("lock", false)) {
                    mainActivity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("lock", false).apply();
                    message = "Verrouillage désactivé";
                } else if (mainActivity.getSystemService(BiometricManager.class).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS) {
                    mainActivity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("lock", true).apply();
                    mainActivity.unlockApp();
                    return;
                } else {
                    message = "Configurez une biométrie ou un code de verrouillage Android.";
                }
                mainActivity.showToast(TranslationTable.translate(message));
                return;
            }
            case 3: {
                ConnectivityState probeResult = (ConnectivityState) obj;
                // This only acts while Tor is connecting with tor_auto set. Probe status 1 sets
                // torAutoDirectCheck, and any other status schedules the auto timeout.
                if (mainActivity.torManager.connecting && mainActivity.getConnectionPrefs().getBoolean("tor_auto", false)) {
                    if (probeResult.status == 1) {
                        mainActivity.torAutoDirectCheck = true;
                        return;
                    } else {
                        mainActivity.scheduleTorAutoTimeout();
                        return;
                    }
                }
                return;
            }
            default: {
                // Any kind other than 0 to 3 treats the argument as a status string for the
                // connecting display.
                String status = (String) obj;
                mainActivity.showTorConnecting(status);
                return;
            }
        }
    }
}
