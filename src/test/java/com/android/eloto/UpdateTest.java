package com.android.eloto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowToast;
import org.torproject.jni.TorService;

import unnamed.ApiClient;
import unnamed.ApkUpdater;
import unnamed.ApkUpdaterTask;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /** The APK made for the test: its bytes, and what PackageManager reads from it. */
    private static final byte[] APK = "PK\u0003\u0004 release 17 of the app".getBytes();
    private MainActivity activity;
    private ApkUpdater updater;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        activity = TestSupport.launch(null).get();
        updater = activity.updater;
        TestSupport.idleUntil(() -> !updater.busy);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.android.eloto").signingInfo = signedBy("ELOTO");
    }

    private static SigningInfo signedBy(String signer) {
        SigningInfo info = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(info)).setSignatures(new Signature[]{new Signature(HexFormat.of().formatHex(signer.getBytes()))});
        return info;
    }

    private static JSONObject release(boolean mandatory) throws Exception {
        return new JSONObject().put("versionCode", 17).put("versionName", "3.1.0").put("notes", "Nouveautés").put("mandatory", mandatory)
                .put("url", "https://eloto.net/api/mobile/releases/17.apk").put("size", APK.length)
                .put("sha256", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(APK)));
    }

    private void serve(JSONObject release) throws Exception {
        TestSupport.replies.put("GET /api/mobile/update", TestSupport.Reply.json(new JSONObject().put("release", release).toString()));
    }

    private void check(boolean manual) throws Exception {
        updater.checkForUpdate(manual);
        TestSupport.idleUntil(() -> !updater.busy);
    }

    /** What PackageManager reads from the downloaded file. */
    private void archive(File file, int versionCode, String signer) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.eloto";
        info.versionCode = versionCode;
        info.signingInfo = signedBy(signer);
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(file.getPath(), info);
    }

    @Test
    public void newerReleaseIsDownloadedVerifiedAndInstalled() throws Exception {
        serve(release(false));
        check(true);
        assertNotNull(TestSupport.find("ELOTO 3.1.0"));
        assertNotNull(TestSupport.find("Nouveautés"));
        TestSupport.find("Mettre à jour").performClick();

        DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        long id = updater.prefs.getLong("download", -1);
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals("https://eloto.net/api/mobile/releases/17.apk", ((ShadowDownloadManager.ShadowRequest) Shadow.extract(request)).getUri().toString());

        // DownloadManager writes the file and reports success.
        File file = new File(updater.prefs.getString("file", ""));
        Files.write(file.toPath(), APK);
        archive(file, 17, "ELOTO");
        ShadowDownloadManager.ShadowRequest shadowRequest = Shadow.extract(request);
        shadowRequest.setBytesSoFar(APK.length);
        shadowRequest.setTotalSize(APK.length);
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        TestSupport.idleUntil(() -> TestSupport.find("Mise à jour prête") != null);
        TestSupport.find("Installer").performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.android.eloto.files/downloads/eloto-17.apk", install.getDataString());
        assertEquals(-1, updater.prefs.getLong("download", -1));
    }

    @Test
    public void throughTorTheFileComesThroughTheTunnel() throws Exception {
        TestSupport.replies.put("GET /api/mobile/releases/17.apk", new TestSupport.Reply(200, APK, "application/vnd.android.package-archive"));
        // With Tor's tunnel port closed the download fails: it never goes around Tor.
        try (ServerSocket closed = new ServerSocket(0)) { ApiClient.torPort = closed.getLocalPort(); }
        updater.onReleaseFound(release(false));
        TestSupport.idleUntil(() -> "Téléchargement interrompu : relancez la mise à jour.".equals(ShadowToast.getTextOfLatestToast()));

        TorService tor = Robolectric.setupService(TorService.class);
        tor.onBind(new Intent());
        ApiClient.torPort = tor.getHttpTunnelPort();
        archive(new File(activity.getExternalFilesDir("Download"), "eloto-17.apk"), 17, "ELOTO");
        updater.onReleaseFound(release(false));
        TestSupport.idleUntil(() -> TestSupport.find("Mise à jour prête") != null);
        TestSupport.awaitRequest("GET /api/mobile/releases/17.apk");
        assertEquals(0, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
    }

    @Test
    public void verificationRefusesAWrongFile() throws Exception {
        File file = new File(activity.getExternalFilesDir("Download"), "eloto-17.apk");
        String[][] cases = {{"wrong size", "Taille APK incorrecte"}, {"wrong hash", "Empreinte APK incorrecte"}, {"wrong signer", "Package, version ou signature APK incorrecte"}, {"old version", "Package, version ou signature APK incorrecte"}};
        for (String[] wrong : cases) {
            byte[] bytes = APK.clone();
            if (wrong[0].equals("wrong size")) bytes = "short".getBytes();
            if (wrong[0].equals("wrong hash")) bytes[bytes.length - 1] ^= 1;
            Files.write(file.toPath(), bytes);
            archive(file, wrong[0].equals("old version") ? 11 : 17, wrong[0].equals("wrong signer") ? "SOMEONE" : "ELOTO");
            // A refused file is forgotten: each case records its download again.
            updater.prefs.edit().putString("release", release(false).toString()).putString("file", file.getPath()).commit();
            updater.busy = true;
            new ApkUpdaterTask(updater, (byte) 4).run();
            TestSupport.idleUntil(() -> !updater.busy);
            assertEquals(wrong[0], "Mise à jour refusée : " + wrong[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void postponingWaitsLongerEachTimeAndForcedReleasesCannotWait() throws Exception {
        serve(new JSONObject().put("versionCode", 16));
        check(true);
        assertEquals("Application à jour", ShadowToast.getTextOfLatestToast());

        serve(release(false));
        check(false);
        long before = System.currentTimeMillis();
        TestSupport.find("Plus tard").performClick();
        assertEquals(17, updater.prefs.getInt("later_code", 0));
        assertTrue(updater.prefs.getLong("later_until", 0) >= before + 24 * 3600_000L);
        // An automatic check stays silent while postponed; a manual one shows the release.
        check(false);
        assertNull(TestSupport.find("ELOTO 3.1.0"));
        check(true);
        TestSupport.find("Plus tard").performClick();
        assertTrue(updater.prefs.getLong("later_until", 0) >= before + 72 * 3600_000L);
        updater.postponeUpdate(17, 2);
        assertTrue(updater.prefs.getLong("later_until", 0) >= before + 168 * 3600_000L);
        updater.prefs.edit().putLong("later_until", System.currentTimeMillis() - 1).commit();
        check(false);
        assertNotNull(TestSupport.find("ELOTO 3.1.0"));

        serve(release(true));
        check(false);
        assertNotNull(TestSupport.find("Cette mise à jour est obligatoire.", true));
        assertNull(TestSupport.find("Plus tard"));
    }
}
