/*
 * Checks how files reach the user from the page: the ElotoNative bridge receives JSON transfer
 * messages, a WebView download goes through the same flow, and a completed file is kept under the
 * cache's exports directory before a dialog offers to save or share it. Each test gets a fresh
 * activity and bridge from setUp. The refusal test checks that malformed or unknown messages
 * produce a toast and keep no file.
 */
package com.android.eloto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PageBridge;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    private MainActivity activity;
    private PageBridge bridge;
    private File exports;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        activity = TestSupport.launch(null).get();
        bridge = (PageBridge) shadowOf(activity.webView).getJavascriptInterface("ElotoNative");
        exports = new File(activity.getCacheDir(), "exports");
    }

    /**
     * Builds one bridge message from the action plus the varargs read as key, value pairs, so
     * fields must have an even length with String keys, or the loop throws an index or cast
     * exception. Example: send("file-chunk", "data", x) posts {"action":"file-chunk","data":x}.
     */
    private void send(String action, Object... fields) throws Exception {
        JSONObject message = new JSONObject().put("action", action);
        for (int i = 0; i < fields.length; i += 2) message.put((String) fields[i], fields[i + 1]);
        bridge.postMessage(message.toString());
    }

    /**
     * Encodes a chunk as Base64 without line breaks so the value stays one JSON string; getBytes
     * uses the default charset.
     */
    private static String chunk(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    /**
     * The dialog may not be up yet when send returns, so this waits until the latest alert dialog
     * is showing.
     */
    private AlertDialog documentDialog() throws InterruptedException {
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void pageTransferIsKeptThenSavedOrShared() throws Exception {
        // The declared size of 11 matches the two chunks, 6 bytes of "hello " plus 5 of "world";
        // the slash in the name is expected to become an underscore.
        send("file-start", "name", "relevé/mars.pdf", "size", 11, "mime", "application/pdf");
        send("file-chunk", "data", chunk("hello "));
        send("file-chunk", "data", chunk("world"));
        send("file-end");
        // Exactly one file is kept, named with digits, a hyphen and the cleaned name, and holding
        // the joined chunks.
        File[] kept = exports.listFiles();
        assertEquals(1, kept.length);
        assertTrue(kept[0].getName().matches("\\d+-relevé_mars\\.pdf"));
        assertArrayEquals("hello world".getBytes(), Files.readAllBytes(kept[0].toPath()));

        AlertDialog dialog = documentDialog();
        assertEquals("Document prêt", shadowOf(dialog).getTitle().toString());
        // Item 0 asks for a save location, suggesting the cleaned name without the numeric prefix
        // as the title.
        shadowOf(dialog).clickOnItem(0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
        assertEquals("relevé_mars.pdf", pick.getStringExtra(Intent.EXTRA_TITLE));
        // The document provider behind the picked location.
        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Arelev%C3%A9.pdf");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The output stream is registered before the result arrives so the copy lands in written;
        // the toast marks the end of the write, and only then are the bytes compared.
        shadowOf(activity.getContentResolver()).registerOutputStream(picked, written);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        TestSupport.idleUntil(() -> "Document enregistré".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals("hello world".getBytes(), written.toByteArray());

        // This second transfer has no mime field and still completes and opens the dialog.
        send("file-start", "name", "a.txt", "size", 2);
        send("file-chunk", "data", chunk("ok"));
        send("file-end");
        // Item 1 shares through a chooser wrapping ACTION_SEND, whose stream is a content URI
        // under the app's exports path with a read grant so the receiving app can open it.
        shadowOf(documentDialog()).clickOnItem(1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).toString().startsWith("content://com.android.eloto.files/exports/"));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void downloadIsPresentedOrItsFailureShown() throws Exception {
        // The reply serves three bytes at the path given to the listener below; 3 is also the
        // announced content length.
        TestSupport.replies.put("GET /docs/facture.pdf", new TestSupport.Reply(200, "PDF".getBytes(), "application/pdf"));
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("https://app.example/docs/facture.pdf", "agent", "attachment; filename=facture.pdf", "application/pdf", 3);
        assertEquals("Document prêt", shadowOf(documentDialog()).getTitle().toString());
        assertArrayEquals("PDF".getBytes(), Files.readAllBytes(exports.listFiles()[0].toPath()));

        // No reply is registered for this path and the content disposition is null; the failure
        // shows as a toast and the kept count stays at 1, so a failed download leaves no file.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("https://app.example/docs/absent.pdf", "agent", null, "application/pdf", 3);
        TestSupport.idleUntil(() -> "Téléchargement impossible : Téléchargement indisponible".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, exports.listFiles().length);
    }

    @Test
    public void transferRefusals() throws Exception {
        // A chunk with no transfer started is refused.
        send("file-chunk", "data", chunk("x"));
        TestSupport.idleUntil(() -> "Action impossible : Transfert absent".equals(ShadowToast.getTextOfLatestToast()));

        // A single chunk of 70004 characters is refused as too large, even though the declared
        // total is 100000.
        send("file-start", "name", "big.bin", "size", 100000);
        send("file-chunk", "data", "A".repeat(70004));
        TestSupport.idleUntil(() -> "Action impossible : Bloc trop grand".equals(ShadowToast.getTextOfLatestToast()));

        // Ten bytes are announced but five arrive, so ending the transfer is refused, and none of
        // these attempts leaves a file in exports.
        send("file-start", "name", "short.bin", "size", 10);
        send("file-chunk", "data", chunk("12345"));
        send("file-end");
        TestSupport.idleUntil(() -> "Action impossible : Fichier incomplet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, exports.listFiles().length);

        // An action the bridge does not know gets its own toast.
        send("location");
        TestSupport.idleUntil(() -> "Action inconnue".equals(ShadowToast.getTextOfLatestToast()));
    }
}
