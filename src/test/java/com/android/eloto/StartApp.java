/*
 * Runs as a single test under Robolectric's native graphics mode, so drawing the window produces
 * real pixels. Texts are printed depth-first, first from the activity's window and then from any
 * showing dialog, before the window is drawn to a bitmap.
 */
package com.android.eloto;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (mvn test -Dtest=StartApp [-Durl=...]): launches the app as Android
 * would, prints the page the WebView loaded and the texts on screen, and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String url = System.getProperty("url");
        // Without the url property, the activity starts with no extras, as from the launcher.
        MainActivity activity = TestSupport.launch(url == null ? null : new Intent().putExtra("url", url)).get();
        // Idling runs work posted during start-up, so the loaded URL and the visible texts are
        // settled before printing.
        ShadowLooper.idleMainLooper();
        System.out.println("Loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // A showing dialog has its own window, so its decor view is walked separately.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // The window is measured and laid out at exactly 720 by 1280 pixels so the drawing fills
        // the bitmap of that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        root.draw(new Canvas(shot));
        // PNG is lossless, so the quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) { shot.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static void printTexts(View view) {
        // Hidden views and all their children are skipped, and empty texts print nothing.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("Screen: " + ((TextView) view).getText());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
