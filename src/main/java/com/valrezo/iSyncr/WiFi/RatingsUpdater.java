/*
 * Updates a ratings XML file on the default drive for a batch of host tracks. The tracks are keyed
 * with SyncFileUtils.buildTrackKey, and a LibraryXmlWriter handler writes a new temporary file
 * while SAX parses the existing one. Only when parsing succeeds and the temporary file is valid
 * does it replace the original, which is then also copied into another app's folder if that app is
 * installed. Any exception is logged and not rethrown.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.Context;

import com.valrezo.iSyncr.ErrorLogger;
import com.valrezo.tools.AppLauncher;
import com.valrezo.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

class RatingsUpdater {
    final SyncOperation operation;

    RatingsUpdater(SyncOperation syncOperation) {
        this.operation = syncOperation;
    }

    /**
     * Synchronized, so concurrent batches update the file one at a time, and an empty list does no
     * file work at all.
     */
    public synchronized void update(Context context, List list) {
        List tracks = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            // Each element is cast to HostTrack, so any other element type throws a
            // ClassCastException here, before writing starts.
            tracks.add((HostTrack) it.next());
        }
        if (tracks.size() > 0) {
            writeRatings(context, tracks);
        }
    }

    private void writeRatings(Context context, List list) {
        try {
            ErrorLogger.log("Spending Time To Update Ratings File");
            File file = new File(SyncFileUtils.getRatingsXmlPath(context, PlaylistSyncDrive.Default, this.operation.scanResult));
            // A missing or empty file is first set up with a "library" root, and the update gives
            // up when that setup fails.
            if ((!file.exists() || file.length() == 0) && !FileUtils.ensureXmlFile(this.operation.service, file, "library")) {
                return;
            }
            File tempFile = new File(file + ".tmp");
            SAXParserFactory factory = SAXParserFactory.newInstance();
            Map tracksByKey = new HashMap();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                HostTrack hostTrack = (HostTrack) it.next();
                // Tracks with equal keys collapse into one entry, and the last one listed wins.
                tracksByKey.put(SyncFileUtils.buildTrackKey(hostTrack), hostTrack);
            }
            LibraryXmlWriter ratingsParser = new LibraryXmlWriter(this.operation.service, tempFile, tracksByKey);
            factory.newSAXParser().parse(file, ratingsParser);
            // The original is deleted only after the parse succeeded and the temporary file checks
            // out, so a failed parse leaves the old file as it was.
            if (ratingsParser.isSucceeded() && FileUtils.ensureXmlFile(this.operation.service, tempFile, "library")) {
                FileUtils.deleteFileOrDir(this.operation.service, file);
                FileUtils.moveFileSimple(this.operation.service, tempFile, file);
                String basePath = SyncFileUtils.resolveDriveRoot(this.operation.service, PlaylistSyncDrive.Default, this.operation.scanResult);
                try {
                    // A failure here is logged on its own, so the ratings file already replaced
                    // above stays replaced.
                    if (AppLauncher.isAppInstalled(this.operation.service, "com.valrezo.AnotherMusicPlayer", false)) {
                        File playerRatings = new File(basePath + "/.RocketPlayer/Ratings.xml");
                        FileUtils.deleteFileOrDir(this.operation.service, playerRatings);
                        FileUtils.copyFile(this.operation.service, file.getAbsolutePath(), playerRatings.getAbsolutePath());
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
            ErrorLogger.log("Ratings Updated Ratings File");
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
}
