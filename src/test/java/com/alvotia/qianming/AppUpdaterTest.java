/*
 * Checks the app's update flow under Robolectric. A separate JVM runs UpdateServer.java to publish
 * a random APK, and the app's HTTPS traffic goes to it through https.proxyPort and a trust store
 * that the server writes. The test then inspects MainActivity's update prompt, the download dialog
 * and the saved file. A second test feeds update JSON straight into AppUpdater.applyUpdateInfo to
 * check which versions prompt and which force a download. stopServer ends the process and resets
 * the proxy port and socket factory after each test.
 */
package com.alvotia.qianming;

import static com.alvotia.qianming.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the app's HTTPS runs on the JDK's own TLS, which Conscrypt first in line breaks
public class AppUpdaterTest {
    private Process server;
    /**
     * Captured when JUnit creates the test instance, before any test swaps the default factory, so
     * stopServer can always put the original back.
     */
    private final SSLSocketFactory systemTrust = HttpsURLConnection.getDefaultSSLSocketFactory();

    @After
    public void stopServer() {
        if (server != null) {
            server.destroy();
        }
        // Overwrites the port that this test's server printed, so a later test never sends HTTPS
        // to it.
        System.setProperty("https.proxyPort", "1");
        HttpsURLConnection.setDefaultSSLSocketFactory(systemTrust);
    }

    /**
     * Starts the update server replacement publishing the APK, points the app's URLs at it, and has
     * the app's HTTPS connections trust the certificate that it made.
     */
    private void publish(File apk, int versionCode, int force) throws Exception {
        // Passes the APK path, the version code, a version name built as 1.<code> (1.2 for code 2)
        // and the force flag. Server errors appear in the test output.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/updateserver/UpdateServer.java",
                "0", apk.getPath(), "" + versionCode, "1." + versionCode, "" + force)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader lines = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // readLine blocks until the server prints its first line; the port is the text after that
        // line's last space.
        String listening = lines.readLine();
        System.setProperty("https.proxyPort", listening.substring(listening.lastIndexOf(' ') + 1));
        // Fields 3 and 5 of this line are the key store file and its password.
        String[] keyStore = lines.readLine().split(" "); // UpdateServer key store FILE password PASSWORD
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore[3])) {
            trusted.load(in, keyStore[5].toCharArray());
        }
        // A PKIX trust manager built from only that key store, set as the default HTTPS factory,
        // makes the app's connections accept the server's certificate.
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 s), running the main looper each time so that
     * posted UI work happens. It fails if the condition still does not hold afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds the update JSON that applyUpdateInfo parses, with only versionCode and force varying;
     * info(2, 1) gives versionCode 2 and force 1.
     */
    private static String info(int versionCode, int force) {
        return "{\"versionCode\":" + versionCode + ",\"versionName\":\"9\",\"url\":\"https://updates.example/a.apk\","
                + "\"force\":" + force + "}";
    }

    @Test
    public void newerReleaseIsOfferedDownloadedWholeAndNotInstalledWithoutThisAppsSignature() throws Exception {
        // Seeding Random with 14 makes the 50,000 release bytes the same on every run, so any
        // truncated or altered download fails the byte comparison.
        byte[] release = new byte[50_000];
        new Random(14).nextBytes(release);
        File apk = File.createTempFile("release", ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), release);
        publish(apk, 2, 0);

        Activity home = start(MainActivity.class);
        await(() -> dialog() != null);
        AlertDialog prompt = dialog();
        assertEquals("软件版本更新", title(prompt));
        assertEquals("更新", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Reads AppUpdater's static apkPath by reflection and creates its parent directory so the
        // download has somewhere to write.
        File target = new File((String) ReflectionHelpers.getStaticField(AppUpdater.class, "apkPath"));
        target.getParentFile().mkdirs();
        press(prompt, AlertDialog.BUTTON_POSITIVE);
        AlertDialog download = dialog();
        assertNotSame(prompt, download);
        ProgressBar progress = download.findViewById(R.id.ProgressBar01);
        await(() -> progress.getProgress() == 100);
        Thread.sleep(100); // the install step is asked right after the last progress
        idle(0);
        assertArrayEquals(release, Files.readAllBytes(target.toPath()));
        // The published bytes are random rather than a package of this app, so no install activity
        // may be started.
        assertNull("not this package: no install", shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void onlyANewerVersionIsOfferedAndAForcedOneDownloadsWithoutAsking() {
        Activity home = start(MainActivity.class);
        AppUpdater updater = new AppUpdater(home);
        // Versions 1 and 0 against the current 1 are not newer, so no dialog appears even with
        // force set to 1.
        updater.applyUpdateInfo(info(1, 0), 1);
        updater.applyUpdateInfo(info(0, 1), 1);
        assertNull(dialog());

        // Version 2 against 1 is newer and unforced, so a plain prompt without a progress bar
        // appears.
        updater.applyUpdateInfo(info(2, 0), 1);
        AlertDialog prompt = dialog();
        assertNull(prompt.findViewById(R.id.ProgressBar01));
        press(prompt, AlertDialog.BUTTON_NEGATIVE); // 以后再说
        assertFalse(prompt.isShowing());
        // Declining closes the prompt without opening any further dialog.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

        // With force 1 the prompt is skipped, and a new download dialog opens at once with its
        // progress bar and a cancel button.
        updater.applyUpdateInfo(info(2, 1), 1);
        AlertDialog download = dialog();
        assertNotSame(prompt, download);
        assertNotNull(download.findViewById(R.id.ProgressBar01));
        assertEquals("取消", download.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }
}
