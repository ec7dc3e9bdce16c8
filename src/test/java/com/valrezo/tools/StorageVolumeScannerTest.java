package com.valrezo.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The volumes the sync writes to: StorageVolumeScanner on a made folder tree, where the second
 * volume comes from Context.getExternalFilesDirs and sizes come from registered StatFs stats
 * (an unregistered path reports zero blocks).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageVolumeScannerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File root;
    private boolean createdRoot;
    private File sdRoot;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Fixed when the scanner class loads, possibly by an earlier test: use the path it holds.
        root = new File((String) ReflectionHelpers.getStaticField(StorageVolumeScanner.class, "externalRoot"));
        createdRoot = !root.exists() && root.mkdirs();
        sdRoot = tmp.newFolder("sdcard1");
        final Context app = RuntimeEnvironment.getApplication();
        final File sdFiles = new File(sdRoot, "Android/data/" + app.getPackageName() + "/files");
        assertTrue(sdFiles.mkdirs());
        final File primaryFiles = new File(root, "Android/data/" + app.getPackageName() + "/files");
        // A device with a removable card lists its files dir second.
        context = new ContextWrapper(app) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[] { primaryFiles, sdFiles };
            }
        };
        // The SD paths are cached once per process; start each test without them.
        ExternalStorage.primaryPath = null;
        ExternalStorage.secondaryPath = null;
        ReflectionHelpers.setStaticField(ExternalStorage.class, "writableCached", null);
        ShadowStatFs.registerStats(root, 1000, 500, 500);
    }

    @After
    public void tearDown() {
        ExternalStorage.primaryPath = null;
        ExternalStorage.secondaryPath = null;
        if (createdRoot) {
            deleteTree(root);
        }
    }

    @Test
    public void writableCardBecomesSecondVolumeAndSyncDirectories() {
        ShadowStatFs.registerStats(sdRoot, 2000, 1500, 1500);
        assertTrue(new File(root, "DCIM").mkdirs());
        assertTrue(new File(sdRoot, "IMPORTED").mkdirs());
        final List<String> log = new ArrayList<>();

        ScanResult scan = StorageVolumeScanner.getVolumesWithLog(context, log::add);

        // The card root is its files dir less Android/data/<pkg>/files.
        assertArrayEquals(new String[] { root.getPath(), sdRoot.getPath() }, scan.paths);
        assertEquals(root.getPath(), scan.getTitle());
        assertEquals(sdRoot.getPath(), scan.getSummary());
        assertTrue(scan.isValid());
        assertTrue(scan.isReady());
        assertEquals(Arrays.asList("KitKat Found", "KitKat Path = " + sdRoot.getPath()), log);

        // The sync folder is "syncr" on the primary volume; the alternative one is on the card.
        assertEquals(new File(root, "syncr"), FileUtils.getSyncDir(context, false, null));
        assertEquals(new File(sdRoot, "syncr"), FileUtils.getAltSyncDir(context, false, null));
        assertEquals(Arrays.asList(new File(root, "DCIM").getAbsolutePath(),
                new File(sdRoot, "IMPORTED").getAbsolutePath()),
                StorageVolumeScanner.getMediaPaths(context, scan, false));

        // A card that takes the probe file is not "restricted", and the probe is removed again.
        assertFalse(ExternalStorage.checkSdWritable(context, null));
        assertEquals(2, sdRoot.list().length);
    }

    @Test
    public void cardWithoutSizeIsDroppedAndSingleVolumeFollowsMountState() {
        // No stats for the card: it reports zero size, so the scan falls back to the mount tables,
        // where only the primary root (the only path with stats) survives pruning.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ScanResult mounted = StorageVolumeScanner.scanVolumes(context, false, null);
        assertFalse(ExternalStorage.canWriteToSd(context, false, null));
        assertArrayEquals(new String[] { root.getPath() }, mounted.paths);
        assertTrue(mounted.isReady());
        assertFalse(mounted.isValid());
        assertEquals(root.getPath(), mounted.getSummary());
        assertNull(mounted.getTitle());
        assertEquals(new File(root, "syncr"), FileUtils.getSyncDirForLocation(mounted, false));

        // Not mounted: the same volume is offered as the primary instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ScanResult removed = StorageVolumeScanner.scanVolumes(context, false, null);
        assertTrue(removed.isValid());
        assertFalse(removed.isReady());
        assertEquals(root.getPath(), removed.getTitle());
        assertEquals(new File(root, "syncr"), FileUtils.getAltSyncDirForLocation(removed, false));

        // No volume with a size: nothing to sync to.
        ShadowStatFs.unregisterStats(root);
        ScanResult none = StorageVolumeScanner.scanVolumes(context, false, null);
        assertEquals(0, none.paths.length);
        assertFalse(none.isValid());
        assertFalse(none.isReady());
        assertNull(FileUtils.getSyncDirForLocation(none, false));
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
