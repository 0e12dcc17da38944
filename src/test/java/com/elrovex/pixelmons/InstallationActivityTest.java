/*
 * Checks the install step and the TypeApp rules under it, against the folder games/com.mojang in
 * Robolectric's external storage. One test clicks through InstallationActivity with the bundled
 * packs. The others run UnZipFileAsync or CopyAssetsTask directly, with a Host as Context and
 * listener. They seed temp.zip by hand and wait on the flags Host sets from the task callbacks.
 * The last test walks every type constant from MAP to DOWNLOAD against its expected folders and
 * bundled flag.
 */
package com.elrovex.pixelmons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.TextView;

import com.elrovex.pixelmons.activity.InstallationActivity;
import com.elrovex.pixelmons.activity.RateActivity;
import com.elrovex.pixelmons.model.TypeApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The installation step, and the TypeApp rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class InstallationActivityTest {

    /**
     * Built at field initialisation; Environment gives Robolectric's external storage root.
     */
    private final File games = new File(Environment.getExternalStorageDirectory(), "games/com.mojang");

    @Test
    public void bothBundledPacksAreExtractedThenTheRateScreenOpens() throws Exception {
        Host.device();
        Host.grantStorage();
        InstallationActivity installation = Robolectric.buildActivity(InstallationActivity.class).setup().get();
        // showAd logs under this tag, so one entry means the screen made exactly one ad call
        // during setup.
        assertEquals(1, ShadowLog.getLogsForTag("StartAppAd").size());

        installation.findViewById(R.id.btnInstallation).performClick();
        // Waits until any activity starts, since the rate screen opens only after extraction ends.
        Host.await(() -> shadowOf(installation).peekNextStartedActivity() != null);

        assertEquals(RateActivity.class.getName(),
                shadowOf(installation).getNextStartedActivity().getComponent().getClassName());
        assertEquals("100%", ((TextView) installation.findViewById(R.id.progressText)).getText().toString());
        assertTrue(new File(games, "resource_packs/pixelmons_resources/manifest.json").isFile());
        assertTrue(new File(games, "behavior_packs/pixelmons_behaviors/manifest.json").isFile());
        // Both temp zips must be gone once extraction ends.
        assertFalse(new File(games, "resource_packs/temp.zip").exists());
        assertFalse(new File(games, "behavior_packs/temp.zip").exists());
    }

    @Test
    public void aDownloadedZipIsExtractedButNoEntryLeavesTheTargetFolder() throws Exception {
        Host.device();
        File temp = new File(games, "minecraftWorlds/temp.zip");
        temp.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(temp))) {
            // An entry whose name climbs out with ../ must not be written above minecraftWorlds.
            zip.putNextEntry(new ZipEntry("../escaped.txt"));
            zip.write(1);
            // A directory entry carries no data; the entries after it land inside it and in a
            // deeper db folder that no entry creates.
            zip.putNextEntry(new ZipEntry("world/"));
            zip.putNextEntry(new ZipEntry("world/level.dat"));
            zip.write(new byte[] {4, 2});
            zip.putNextEntry(new ZipEntry("world/db/CURRENT"));
            zip.write(9);
        }
        Host host = new Host(TypeApp.MAP);
        new UnZipFileAsync(host).execute();
        Host.await(() -> host.done);

        assertArrayEquals(new byte[] {4, 2}, Files.readAllBytes(new File(games, "minecraftWorlds/world/level.dat").toPath()));
        assertTrue(new File(games, "minecraftWorlds/world/db/CURRENT").isFile());
        assertFalse(new File(games, "escaped.txt").exists());
        // The downloaded zip is removed after extraction.
        assertFalse(temp.exists());
        assertEquals(Integer.valueOf(100), host.progress.get(host.progress.size() - 1));
        assertEquals(RateActivity.class.getName(), host.started.getComponent().getClassName());
    }

    @Test
    public void aZipWhoseEntriesCannotBeCountedIsStillExtracted() throws Exception {
        Host.device();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("level.dat"));
            zip.write(3);
        }
        File temp = new File(games, "minecraftWorlds/temp.zip");
        temp.getParentFile().mkdirs();
        // Cut short before its end record, as a broken download is.
        Files.write(temp.toPath(), Arrays.copyOf(bytes.toByteArray(), bytes.size() - 22));
        // Without the end record the entry count can't be read, yet extraction must still find
        // level.dat by reading entries in order.
        Host host = new Host(TypeApp.MAP);
        new UnZipFileAsync(host).execute();
        Host.await(() -> host.done);

        assertTrue(new File(games, "minecraftWorlds/level.dat").isFile());
    }

    @Test
    public void theAssetTreeIsCopiedToStorageAndAFileThatCannotBeWrittenIsNotReportedAsCopied() throws Exception {
        Host.device();
        Host host = new Host(TypeApp.DOWNLOAD);
        new CopyAssetsTask(host).execute("resource_packs");
        Host.await(() -> host.done);

        // The copy under TARGET_BASE_PATH must match the bundled asset byte for byte.
        File copy = new File(CopyAssetsTask.TARGET_BASE_PATH, "resource_packs/pixelmons_resources.zip");
        try (InputStream bundled = host.getAssets().open("resource_packs/pixelmons_resources.zip")) {
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        // A folder in the file's place can't be written.
        assertTrue(copy.delete() && copy.mkdir());
        // A second run over the same tree now meets the folder, so the task must report
        // cancellation and never completion.
        Host failed = new Host(TypeApp.DOWNLOAD);
        new CopyAssetsTask(failed).execute("resource_packs");
        Host.await(() -> failed.cancelled);
        assertFalse(failed.done);
    }

    @Test
    public void eachTypeNamesItsFoldersAndFindsOnlyWhatIsBundled() {
        Host.device();
        // Indexed by type minus one, so the type constants must run 1 to 6, with MAP first and
        // DOWNLOAD last.
        String[] folders = {"[minecraftWorlds]", "[resource_packs]", "[behavior_packs]",
                "[resource_packs, behavior_packs]", "[compiled]", "[download]"};
        // Only the three pack types have bundled assets; the map, compiled and download types have
        // none.
        boolean[] bundled = {false, true, true, true, false, false};
        for (int type = TypeApp.MAP; type <= TypeApp.DOWNLOAD; type++) {
            TypeApp typeApp = new TypeApp(new Host(type));
            assertEquals(folders[type - 1], typeApp.getExtractPath().toString());
            assertEquals("type " + type, bundled[type - 1], typeApp.isFileInDirectory());
        }
    }
}
