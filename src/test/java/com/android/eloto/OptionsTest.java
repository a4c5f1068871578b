/*
 * Checks the options sheet and the first-run welcome. Each sheet row is clicked and its effect
 * checked: a page load, an update request, a permissions summary, Android settings, or a switch's
 * follow-up. The welcome chain asks for notification and then coarse location permission, with
 * answers delivered as activity results. setup_done marks the chain finished so it shows only
 * once.
 */
package com.android.eloto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.provider.Settings;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    /**
     * Kept so tests can drive lifecycle steps such as pause and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Activity.getPreferences uses a file named after the activity's class, here MainActivity, so
     * setting setup_done there before launch skips the welcome.
     */
    private void launchWithoutWelcome() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit().putBoolean("setup_done", true).commit();
        controller = TestSupport.launch(null);
        activity = controller.get();
    }

    @Test
    public void sheetRowsRunTheirHandlers() throws Exception {
        launchWithoutWelcome();
        // The sheet is opened again before each row, so every check starts from a freshly shown
        // sheet.
        activity.optionsButton.performClick();
        TestSupport.find("Aide").performClick();
        assertEquals("https://monappli.example/application", shadowOf(activity.webView).getLastLoadedUrl());

        activity.optionsButton.performClick();
        TestSupport.find("Mises à jour").performClick();
        TestSupport.awaitRequest("GET /api/mobile/update");

        activity.optionsButton.performClick();
        TestSupport.find("Autorisations").performClick();
        // Nothing has been granted in this test, so each of the four lines reads as not allowed;
        // the whole multi-line text identifies the summary view.
        TextView states = (TextView) TestSupport.find("Notifications : non autorisées\nLocalisation : non autorisée\nMicro : non autorisé\nMises à jour : non autorisées");
        assertNotNull(states);
        TestSupport.find("Réglages Android").performClick();
        // The settings intent opens this package's details page through a package: URI.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.android.eloto", settings.getDataString());

        activity.optionsButton.performClick();
        ((Switch) TestSupport.find("Notifications")).setChecked(true);
        // Turning the notifications switch on first shows an explanation of the roughly 15-minute
        // polling.
        assertNotNull(TestSupport.find("SAMPLE vérifiera vos notifications environ toutes les 15 minutes."));

        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        activity.optionsButton.performClick();
        ((Switch) TestSupport.find("Verrouillage")).setChecked(true);
        // With authentication reported impossible, turning the lock on only shows a toast.
        assertEquals("Configurez une biométrie ou un code de verrouillage Android.", ShadowToast.getTextOfLatestToast());

        activity.optionsButton.performClick();
        ((Switch) TestSupport.find("Connexion Tor")).setChecked(true);
        // The last switch changes the connection, and the overlay shows its progress text.
        assertEquals("Connexion Tor directe…", activity.overlayText.getText().toString());
    }

    @Test
    @Config(qualifiers = "en")
    public void sheetSpeaksEnglishUnderAnEnglishLocale() throws Exception {
        launchWithoutWelcome();
        activity.optionsButton.performClick();
        for (String row : new String[]{"Lumora options", "Tor connection", "Lock", "Updates", "Permissions", "Help"}) assertNotNull(row, TestSupport.find(row));
    }

    @Test
    public void welcomeChainWithPermissionsGranted() throws Exception {
        controller = TestSupport.launch(null);
        activity = controller.get();
        // No setup_done is stored, so the welcome is shown and Continuer starts the chain.
        TestSupport.find("Continuer").performClick();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Application app = RuntimeEnvironment.getApplication();
        // Granting on the shadow application makes permission checks pass, while answer delivers
        // the result callback; the test does both before expecting the notifications preference to
        // be set.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        answer(Manifest.permission.POST_NOTIFICATIONS, PackageManager.PERMISSION_GRANTED);
        assertTrue(app.getSharedPreferences("native-notifications", 0).getBoolean("enabled", false));
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answer(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
        TestSupport.find("Ouvrir les réglages").performClick();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());
        // Granting location leads to the unknown-sources settings screen, and setup_done is
        // written only when the activity resumes after it.
        assertFalse(activity.getPreferences(0).getBoolean("setup_done", false));
        controller.pause().resume();
        assertTrue(activity.getPreferences(0).getBoolean("setup_done", false));
    }

    @Test
    public void welcomeChainWithPermissionsDeniedAndLaterEndIt() throws Exception {
        controller = TestSupport.launch(null);
        activity = controller.get();
        TestSupport.find("Continuer").performClick();
        // A denial of notifications shows a toast, and the chain still moves on to location.
        answer(Manifest.permission.POST_NOTIFICATIONS, PackageManager.PERMISSION_DENIED);
        assertEquals("Notifications non autorisées", ShadowToast.getTextOfLatestToast());
        answer(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_DENIED);
        // After both denials setup_done is already true, with no pause and resume needed.
        assertTrue(activity.getPreferences(0).getBoolean("setup_done", false));

        // Shown once: a later launch has no welcome.
        controller = TestSupport.launch(null);
        assertNull(TestSupport.find("Bienvenue sur MONAPPLI"));
    }

    /** The user's answer to the pending permission request, as the system hands it back. */
    private void answer(String permission, int result) {
        // Takes the next pending for-result intent, so calls must follow the order in which the
        // activity asked, and answers it with the names and results extras of a permission
        // request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }
}
