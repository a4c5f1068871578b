/*
 * Checks the app lock. Turning it on through a SettingsConsumer stores a lock preference and shows
 * a biometric prompt. The prompt keeps the WebView hidden until it succeeds, and a later launch
 * prompts again. With no biometric or screen lock the switch is refused, and turning it off clears
 * the preference.
 */
package com.android.eloto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.SettingsConsumer;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        activity = TestSupport.launch(null).get();
    }

    /**
     * Makes the shadow BiometricManager report whether authentication is possible.
     */
    private void biometrics(boolean available) {
        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(available);
    }

    @Test
    public void lockAsksBeforeShowingTheSiteNowAndAtEachStart() throws Exception {
        biometrics(true);
        new SettingsConsumer(activity, (byte) 2).accept(true);
        // With a default of false, this passes only if true was actually written.
        assertTrue(activity.getPreferences(0).getBoolean("lock", false));
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertFalse(activity.webView.isShown());
        // A page that loads while the prompt is open stays hidden too.
        activity.handleUrl("https://app.example/compte");
        assertFalse(activity.webView.isShown());
        // The success callback is delivered through the main looper, which is idled before the
        // WebView is checked.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.webView.isShown());

        // A restart asks again before the page shows; cancelling closes the app.
        MainActivity restarted = TestSupport.launch(null).get();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertFalse(restarted.webView.isShown());
        ShadowBiometricPrompt.cancelCurrentSession();
        ShadowLooper.idleMainLooper();
        assertTrue(restarted.isFinishing());
    }

    @Test
    public void lockNeedsABiometricOrScreenLockAndTurnsOffWithoutOne() {
        biometrics(false);
        new SettingsConsumer(activity, (byte) 2).accept(true);
        assertEquals("Configurez une biométrie ou un code de verrouillage Android.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getPreferences(0).getBoolean("lock", false));
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());

        // commit writes synchronously, so the preference is true before the switch is turned off.
        activity.getPreferences(0).edit().putBoolean("lock", true).commit();
        new SettingsConsumer(activity, (byte) 2).accept(false);
        assertEquals("Verrouillage désactivé", ShadowToast.getTextOfLatestToast());
        // Reading with a default of true proves that false was written, not merely that the key is
        // absent.
        assertFalse(activity.getPreferences(0).getBoolean("lock", true));
    }
}
