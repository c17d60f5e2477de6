/*
 * Checks the home screen's update prompt in two cases: against a local HTTPS server whose store
 * details page lists version 2.5, and with no page served at all. The first test makes a keypair
 * with the JDK's keytool. It uses that one keystore both as the server's key and as the client's
 * only trust anchor, and installs the client factory as the default for HttpsURLConnection. It
 * restores the factory and stops the server in finally, so later tests keep the usual trust.
 * homeAfterVersionCheck waits for the check by queueing a no-op behind it on AsyncTask's serial
 * executor, then idles the main looper so that the reported result can show.
 */
package com.tordarix.photobgchanger;

import static com.tordarix.photobgchanger.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tordarix.photobgchanger.activity.FirstActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The store page is served on this machine: the tests' JVM maps the store's host name to
 * loopback (src/test/resources/hosts) and trusts the certificate made here.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /** Starts the home screen and waits until its version check has run and reported. */
    private FirstActivity homeAfterVersionCheck() throws Exception {
        device(true);
        FirstActivity home = start(FirstActivity.class, null);
        // A no-op task: on the serial executor it runs only after the tasks queued before it, so
        // get returns once the check's background work is done, or fails after 60 s.
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get(60, TimeUnit.SECONDS);
        // Delivers the result that the check posted back to the main thread, where any dialog is
        // shown.
        idle();
        return home;
    }

    @Test
    public void aNewerStoreVersionShowsTheUpdateDialog() throws Exception {
        File keys = Files.createTempDirectory("store").resolve("keys.p12").toFile();
        // The certificate's CN and its DNS SAN both name the store host, so the client's host name
        // check passes for the mapped name.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "store",
                "-keyalg", "RSA", "-dname", "CN=play.google.com", "-ext", "SAN=dns:play.google.com").inheritIO().start();
        // Exit code 0 means keytool wrote the keystore; otherwise loading it below would fail.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory serverKeys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        serverKeys.init(store, "secret".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        // The server presents the generated key; the client context trusts only that certificate.
        serverContext.init(serverKeys.getKeyManagers(), null, null);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trust.getTrustManagers(), null);

        // Port 443 is the HTTPS default, so a store URL without a port reaches this server.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/store/apps/details", exchange -> {
            // A "Current Version" label followed by a span holding 2.5, the version the dialog
            // text is expected to contain.
            byte[] page = "<html><body><div><span>Current Version</span><span>2.5</span></div></body></html>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            // The declared length matches the page bytes exactly, so the body ends after the
            // write.
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        javax.net.ssl.SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        try {
            FirstActivity home = homeAfterVersionCheck();
            Dialog update = dialog();
            assertTrue(((TextView) update.findViewById(R.id.txt_version_detail)).getText().toString().contains("V2.5"));
            update.findViewById(R.id.btn_updatenow).performClick();
            // Update now must open the market Uri for this package.
            assertEquals("market://details?id=com.tordarix.photobgchanger", shadowOf(home).getNextStartedActivity().getDataString());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(previous);
            server.stop(0);
        }
    }

    @Test
    public void withNoStorePageNoDialogShows() throws Exception {
        // No server is started here, so the check gets no page, and no dialog may appear.
        homeAfterVersionCheck();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
