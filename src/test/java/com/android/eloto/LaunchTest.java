/*
 * Launches the activity with no intent extras and checks the first screen: the WebView requested
 * the home page and the overlay is visible with its opening text.
 */
package com.android.eloto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherStartsMainActivityOnTheHomePage() throws Exception {
        MainActivity activity = TestSupport.launch(null).get();
        assertEquals("https://app.example/", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.overlayLayout.getVisibility());
        assertEquals("Ouverture de l'accueil…", activity.overlayText.getText().toString());
    }
}
