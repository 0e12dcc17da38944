/*
 * Robolectric tests of DownloadActivity's button. They grant or withhold storage, click, then idle
 * the main looper through Host.await until the work re-enables the button. Two tests use
 * reflection to replace the activity's private mTypeApp with a TypeApp built on a Host, so it
 * reads another type_app and link list. Two serve answers from a local HttpServer on a free port.
 * The last drives DownloadFileAsync directly, with Host as its listener.
 */
package com.elrovex.pixelmons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrovex.pixelmons.activity.DownloadActivity;
import com.elrovex.pixelmons.activity.InstallationActivity;
import com.elrovex.pixelmons.model.TypeApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

/** The download step. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    private DownloadActivity download;
    private Button button;

    @Before
    public void start() {
        // Must run before the activity is built: it makes the ads-identifier service unbindable,
        // as on a device without Play services.
        Host.device();
        download = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        button = download.findViewById(R.id.btnDownload);
    }

    @Test
    public void theBundledPackRunsTheProgressToTheInstallStep() throws Exception {
        Host.grantStorage();
        button.performClick();
        // The button comes back enabled only when the work ends, so this waits for the whole
        // progress run; await fails after ten seconds.
        Host.await(() -> button.isEnabled());

        assertEquals("100%", ((TextView) download.findViewById(R.id.progressText)).getText().toString());
        // After the run the same button is relabelled to install, and a second click moves on to
        // InstallationActivity.
        assertEquals(download.getString(R.string.install), button.getText().toString());
        button.performClick();
        assertEquals(InstallationActivity.class.getName(),
                shadowOf(download).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheWriteGrantAClickOnlyAsksForIt() {
        button.performClick();
        // Idling lets any posted work run, so the checks below see that nothing started.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Arrays.asList(shadowOf(download).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertTrue(button.isEnabled());
        assertEquals(View.INVISIBLE, download.findViewById(R.id.progressDownload).getVisibility());
        // The tag still marks the download state, so the next click tries the download again.
        assertEquals(DownloadActivity.DOWNLOAD, button.getTag());
    }

    @Test
    public void withNothingBundledAndNoLinkTheFileIsNotFound() throws Exception {
        Host.grantStorage();
        // Map type with no links: nothing is bundled for it and nothing can be fetched.
        answer(new Host(TypeApp.MAP));

        button.performClick();
        assertEquals(download.getString(R.string.fileNotFound), ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());
    }

    @Test
    public void aFailedDownloadIsNotReportedAsDoneAndCanBeTriedAgain() throws Exception {
        Host.grantStorage();
        // Port 0 lets the system pick a free port, which is read back below to build the link.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A 404 with length -1 sends no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            answer(new Host(TypeApp.MAP, "http://127.0.0.1:" + server.getAddress().getPort() + "/pack"));
            button.performClick();
            Host.await(() -> button.isEnabled());
        } finally {
            // Stopped in finally, so a timed-out await still frees the port.
            server.stop(0);
        }
        assertEquals(DownloadActivity.DOWNLOAD, button.getTag());
        assertEquals(download.getString(R.string.fileNotFound), ShadowToast.getTextOfLatestToast());
    }

    /** The activity reads the shipped type_app and link; this one answers the host's instead. */
    private void answer(Host host) throws Exception {
        // Set after setup, so it replaces what onCreate read from the shipped resources.
        Field typeApp = DownloadActivity.class.getDeclaredField("mTypeApp");
        typeApp.setAccessible(true);
        typeApp.set(download, new TypeApp(host));
    }

    @Test
    public void eachLinkIsSavedAsTempZipUnderItsExtractPath() throws Exception {
        // Each path gets a different body, so a texture pack saved under the addon folder, or the
        // reverse, fails the comparisons.
        byte[] texture = new byte[3000];
        Arrays.fill(texture, (byte) 7);
        byte[] addon = "addon".getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().equals("/texture") ? texture : addon;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The first link pairs with resource_packs and the second with behavior_packs, as the
            // assertions below expect.
            Host host = new Host(TypeApp.ADDON_AND_TEXTURE, base + "/texture", base + "/addon");
            // Host is both the Context the task reads from and the listener that records its
            // progress and completion.
            new DownloadFileAsync(host).execute(new TypeApp(host).getLink().toArray(new String[0]));
            Host.await(() -> host.done);

            File games = new File(Environment.getExternalStorageDirectory(), "games/com.mojang");
            assertArrayEquals(texture, Files.readAllBytes(new File(games, "resource_packs/temp.zip").toPath()));
            assertArrayEquals(addon, Files.readAllBytes(new File(games, "behavior_packs/temp.zip").toPath()));
            // The last progress value reported over both files must be 100.
            assertEquals(Integer.valueOf(100), host.progress.get(host.progress.size() - 1));
        } finally {
            server.stop(0);
        }
    }
}
