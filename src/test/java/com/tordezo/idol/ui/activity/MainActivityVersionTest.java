/*
 * Publishes two VersionControl rows to the test backend, with older versions stored locally, then
 * starts MainActivity and checks which downloads it makes. Aircraft and gimbal firmware are
 * written without asking. Camera firmware needs a confirmation when not on Wi-Fi and shows a
 * progress dialog when on Wi-Fi. The assets zip is unpacked and removed only when its version is
 * higher than the stored one. publish writes each file's content as its part name plus version, so
 * read can tell which row supplied a file. The failure test deletes the stored file bytes so that
 * every download fails.
 */
package com.tordezo.idol.ui.activity;

import static com.tordezo.idol.ui.activity.Screens.settle;
import static com.tordezo.idol.ui.activity.Screens.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.avos.avoscloud.AVFile;
import com.tordezo.apublic.ui.dialog.NormalSelectTipDialog;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol.R;
import com.tordezo.idol.constant.VersionControl;
import com.tordezo.idol.ui.dialog.DownloadFirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** MainActivity.initVersion: firmware and assets newer than the stored versions are fetched from VersionControl. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityVersionTest {
    /**
     * Used to find the files directory where downloads and unpacked assets land.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Screens.freshPrefs();
        // Every stored version is below the matching value in both published rows, so each part
        // counts as newer than what is stored.
        SharedPrefs.putString("aircraft_version", "V1.2.7");
        SharedPrefs.putString("camera_verison", "V20201118");
        SharedPrefs.putString("gimbal_verison", "V1.0.0");
        SharedPrefs.putInt("assets_verison", 1);
        publish("V1.3.0", "V1.0.9", "V20300101", 9); // older row: not the newest, so not used
        // This row is saved second and is the one the screen uses. Its values V1.2.8, V1.0.1,
        // V20210101 and assets version 2 are the ones asserted below.
        publish("V1.2.8", "V1.0.1", "V20210101", 2);
    }

    @Test
    public void offWifiCameraFirmwareIsAskedForThenAssetsAreUnpacked() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // Aircraft and gimbal firmware are written straight away, and their stored versions move
        // to the published values.
        assertEquals("aircraft V1.2.8", read("TordezoIdol2SysFW.bin"));
        assertEquals("gimbal V1.0.1", read("diva_ptz.bin"));
        assertEquals("V1.2.8", SharedPrefs.getString("aircraft_version", ""));
        assertEquals("V1.0.1", SharedPrefs.getString("gimbal_verison", ""));

        // The default network here is not Wi-Fi, so the camera firmware waits for this select
        // dialog, and its file does not exist until the user confirms.
        assertTrue(Screens.dialog() instanceof NormalSelectTipDialog);
        assertEquals(String.format(string(R.string.update_4g), 0), Screens.dialogText(R.id.tv_dialog_message));
        assertFalse(new File(app.getFilesDir(), "smart_pilot.bin").exists());
        Screens.clickInDialog(R.id.btn_dialog_confirm);

        // Confirming writes the camera firmware and stores its version, and the assets download
        // follows.
        assertEquals("camera V20210101", read("smart_pilot.bin"));
        assertEquals("V20210101", SharedPrefs.getString("camera_verison", ""));
        assertTrue(Screens.dialog() instanceof DownloadFirmDialog);
        // Assets newer than the stored 1 are fetched behind a DownloadFirmDialog with the assets
        // message, which is closed once the download finishes.
        assertEquals(string(R.string.assets_tip), Screens.dialogText(R.id.tv_message));
        assertFalse(Screens.dialog().isShowing());
        // The zip entry music/beach.mp3 ends up as beach.mp3 directly in the files directory, the
        // zip itself is removed, and the stored assets version becomes 2.
        assertEquals("music 2", read("beach.mp3"));
        assertFalse(new File(app.getFilesDir(), "assets.zip").exists());
        assertEquals(2, SharedPrefs.getInt("assets_verison", 0));
    }

    @Test
    public void onWifiCameraFirmwareComesWithProgressWithoutAsking() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With the assets version already at 2, nothing is unpacked, so the only download is the
        // camera firmware.
        SharedPrefs.putInt("assets_verison", 2);
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertEquals("camera V20210101", read("smart_pilot.bin"));
        assertTrue(Screens.dialog() instanceof DownloadFirmDialog);
        // On Wi-Fi the camera firmware needs no confirmation. The update message shows in a
        // progress dialog that is closed when the download ends.
        assertEquals(string(R.string.update_tip), Screens.dialogText(R.id.tv_message));
        assertFalse(Screens.dialog().isShowing());
        assertFalse(new File(app.getFilesDir(), "beach.mp3").exists());
    }

    @Test
    public void failedDownloadsCloseTheirProgressDialogs() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the stored bytes of every file are gone, so each download fails
        for (File stored : new File(app.getFilesDir(), "avoscloud/files").listFiles()) {
            // Each delete is asserted, so a file that cannot be removed fails the test instead of
            // letting its download succeed.
            assertTrue(stored.delete());
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        List<Dialog> downloads = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DownloadFirmDialog) {
                downloads.add(d);
            }
        }
        // the camera firmware's, then the assets'
        assertEquals(2, downloads.size());
        // Both progress dialogs must be closed after failing. No camera file is written, and the
        // assets version stays at 1.
        assertFalse(downloads.get(0).isShowing());
        assertFalse(downloads.get(1).isShowing());
        assertFalse(new File(app.getFilesDir(), "smart_pilot.bin").exists());
        assertEquals(1, SharedPrefs.getInt("assets_verison", 0));
    }

    /**
     * Builds one VersionControl row from the given versions. Each firmware file holds its part
     * name and version as text, and the assets zip holds one entry whose text carries the assets
     * version.
     */
    private static void publish(String aircraft, String gimbal, String camera, int assets) throws Exception {
        VersionControl row = new VersionControl();
        row.put("aircraft_version", aircraft);
        row.put("aircraft_bin", new AVFile("TordezoIdol2SysFW.bin", ("aircraft " + aircraft).getBytes()));
        row.put("gimbal_version", gimbal);
        row.put("gimbal_bin", new AVFile("diva_ptz.bin", ("gimbal " + gimbal).getBytes()));
        row.put("camera_version", camera);
        row.put("camera_bin", new AVFile("smart_pilot.bin", ("camera " + camera).getBytes()));
        row.put("assets_version", assets);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the zip stream finishes the archive, so toByteArray below returns a complete
        // zip.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("music/beach.mp3"));
            out.write(("music " + assets).getBytes());
        }
        row.put("assets_file", new AVFile("assets.zip", zip.toByteArray()));
        row.saveInBackground();
        // Settling after each save keeps the two rows in the order they were published and has
        // them stored before the activity starts.
        settle();
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()));
    }
}
