/*
 * Holds one track's metadata as sent by a sync host and decodes it from a binary response. It
 * keeps one shared instance per track key, so repeated parses of the same key return the same
 * object. Which fields are read depends on the host's version code, compared against three
 * thresholds fixed at class load. A second static cache, keyed by drive and then by track key,
 * remembers each track's DiskStatus: resolveOnDisk computes or refreshes it, and putOnDisk
 * overwrites it. Equality and hashing use only the track key.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.Context;

import com.valrezo.iSyncr.AppUtils;
import com.valrezo.tools.FileNames;
import com.valrezo.tools.ScanResult;

import java.nio.charset.CharacterCodingException;
import java.util.HashMap;
import java.util.Map;

public class HostTrack {
    public Long trackKey;
    public String title;
    public String fileName;
    public String album;
    public String artist;
    public String genre;
    public String composer;
    public Long dateAdded;
    public Long dateModified;
    public Long playCount;
    public Long lastPlayed;
    public Long timestampMs;
    public Long dateCreated;
    public Long dateReleased;
    public Long sizeOnHost;
    public boolean isFavorite;
    public Long bitRate;
    public String pathOnHost;
    public String pathRemote;
    public boolean isAudible;
    public boolean isUnlocked;
    public boolean isVideo;
    public boolean isDrm;
    public boolean isItlp;
    public boolean isPodcast;
    /**
     * Filled from the response in parse; while it is null, the file-name getters derive it from
     * pathOnHost and keep the result.
     */
    private String cachedFileName;
    public String fileType;
    public String albumArtist;

    // Only sent by hosts newer than 2.9.9
    public Long sizeBytes;
    public Long trackCount;
    public Long discNumber;
    public Long trackNumber;
    public Long yearNumber;
    public boolean hasArtwork;
    public Long dateSynced;

    /**
     * Parsed once at class load; parse compares the host version against these with strict
     * greater-than, so a host reporting exactly 1.3.4 is treated as not sending isItlp.
     */
    private static final int version134 = SyncFileUtils.parseVersionCode("1.3.4");
    private static final int version142 = SyncFileUtils.parseVersionCode("1.4.2");
    private static final int version299 = SyncFileUtils.parseVersionCode("2.9.9");

    /**
     * Defaults for fields that older hosts do not send: numbers are 0, strings are empty and flags
     * are false; sizeOnHost is not assigned here.
     */
    public HostTrack() {
        trackKey = new Long(0);
        title = "";
        fileName = "";
        album = "";
        artist = "";
        genre = "";
        composer = "";
        dateAdded = new Long(0);
        dateModified = new Long(0);
        playCount = new Long(0);
        lastPlayed = new Long(0);
        timestampMs = new Long(0);
        dateCreated = new Long(0);
        dateReleased = new Long(0);
        isFavorite = false;
        bitRate = new Long(0);
        pathOnHost = "";
        pathRemote = "";
        isAudible = false;
        isUnlocked = false;
        isVideo = false;
        isDrm = false;
        isItlp = false;
        isPodcast = false;
        cachedFileName = null;
        sizeBytes = new Long(0);
        trackCount = new Long(0);
        discNumber = new Long(0);
        trackNumber = new Long(0);
        yearNumber = new Long(0);
        hasArtwork = false;
        dateSynced = new Long(0);
    }

    /**
     * Maps a track key (a boxed Long) to the HostTrack first parsed for it; entries stay until
     * clearInstanceCache.
     */
    private final static Map instanceCache = new HashMap();
    /**
     * Maps a drive to its own map from track key to DiskStatus; resolveOnDisk or putOnDisk creates
     * each inner map on first use.
     */
    private static Map driveCaches = new HashMap();

    public static void clearInstanceCache() {
        instanceCache.clear();
    }

    public static void clearDriveCaches() {
        // Replaces the whole map, dropping the stored statuses of every drive at once.
        driveCaches = new HashMap();
    }

    public static HostTrack parse(byte[] responseData, HostInfo hostInfo) throws CharacterCodingException {
        ByteReader reader = new ByteReader(responseData);
        // The key comes first so a cached track can be returned without decoding the rest; for a
        // cached key the remaining bytes are left unread and the cached fields are not updated
        // from this response.
        long key = reader.readLong();

        HostTrack track = null;
        if (instanceCache.containsKey(key)) {
            track = (HostTrack) instanceCache.get(key);
        } else {
            track = new HostTrack();
            track.trackKey = key;
            // The reads below must follow the host's byte layout exactly; moving or skipping one
            // read shifts every later field.
            track.title = reader.readString();
            track.fileName = reader.readString();
            track.artist = reader.readString();
            track.album = reader.readString();
            track.genre = reader.readString();
            track.composer = reader.readString();
            track.dateAdded = reader.readLong();
            track.dateModified = reader.readLong();
            track.bitRate = reader.readLong();
            track.pathOnHost = reader.readString();
            track.pathRemote = reader.readString();
            track.cachedFileName = reader.readString();
            track.sizeOnHost = reader.readLong();
            track.isAudible = reader.readBoolean();
            track.isUnlocked = reader.readBoolean();
            track.isVideo = reader.readBoolean();
            track.isDrm = reader.readBoolean();
            // Hosts up to 1.3.4 omit this flag, so for them isItlp keeps its default of false.
            if (hostInfo.getVersion() > version134) {
                track.isItlp = reader.readBoolean();
            }
            track.isPodcast = reader.readBoolean();
            track.isFavorite = reader.readBoolean();
            track.playCount = reader.readLong();
            track.dateCreated = SyncFileUtils.normalizeToMillis(reader.readLong());
            track.dateReleased = SyncFileUtils.normalizeToMillis(reader.readLong());
            track.lastPlayed = SyncFileUtils.normalizeToMillis(reader.readLong());

            if (hostInfo.getVersion() > version142) {
                // The host sends seconds, and multiplying by 1000 gives milliseconds: 1500 becomes
                // 1500000. Hosts up to 1.4.2 leave it at 0.
                track.timestampMs = reader.readLong() * 1000;
                // Nested because any host newer than 2.9.9 is also newer than 1.4.2, so these
                // fields always follow the timestamp in the stream.
                if (hostInfo.getVersion() > version299) {
                    track.sizeBytes = reader.readLong();
                    track.trackCount = reader.readLong();
                    track.discNumber = reader.readLong();
                    track.trackNumber = reader.readLong();
                    track.yearNumber = reader.readLong();
                    track.hasArtwork = reader.readBoolean();
                    track.dateSynced = SyncFileUtils.normalizeToMillis(reader.readLong());
                }
            }

            // Only freshly decoded tracks are stored here, under the same boxed key used for the
            // lookup above.
            instanceCache.put(key, track);
        }

        return track;
    }

    /**
     * Two tracks are equal when their keys match, whatever their other fields hold.
     */
    public boolean equals(Object o) {
        boolean ret = false;
        if ((o != null) && (o instanceof HostTrack)) {
            HostTrack t = (HostTrack) o;
            if (trackKey.equals(t.trackKey)) {
                ret = true;
            }
        }
        return ret;
    }

    public int hashCode() {
        // Keeps only the low 32 bits of the key, which still agrees with equals because equal keys
        // give equal hashes.
        return trackKey.intValue();
    }

    public synchronized DiskStatus resolveOnDisk(Context c, PlaylistSyncDrive drive, boolean recomputeIfNeeded, ScanResult result) throws CustomException {
        DiskStatus diskStatus;
        // Null and the Default marker both resolve to the concrete default drive, so statuses are
        // always cached under a real drive.
        if ((drive == null) || (drive == PlaylistSyncDrive.Default)) {
            drive = AppUtils.getDefaultDrive(c, result);
        }
        if (!driveCaches.containsKey(drive)) {
            driveCaches.put(drive, new HashMap());
        }
        Map driveCache = (Map) driveCaches.get(drive);
        if (!driveCache.containsKey(trackKey)) {
            // Precedence is Audible, then DRM, then ITLP, then a host size of zero, and only a
            // track that passes all four is checked on disk. These fixed statuses carry timestamp
            // 0.
            if (isAudible) {
                diskStatus = new DiskStatus(TrackOnDisk.Audible, 0);
            } else if (isDrm) {
                diskStatus = new DiskStatus(TrackOnDisk.DRM, 0);
            } else if (isItlp) {
                diskStatus = new DiskStatus(TrackOnDisk.ITLP, 0);
            } else if (sizeOnHost == 0) {
                diskStatus = new DiskStatus(TrackOnDisk.NotFoundOnHost, 0);
            } else {
                diskStatus = SyncFileUtils.getTrackOnDiskStatus(c, this, drive, result);
            }
        } else {
            diskStatus = (DiskStatus) driveCache.get(trackKey);
            // Without recomputeIfNeeded the cached status is returned as is. With it, the same
            // precedence is applied again, except that a cached InProgress or LiteLimited status
            // is kept rather than re-read from disk.
            if (recomputeIfNeeded) {
                if (isAudible) {
                    diskStatus = new DiskStatus(TrackOnDisk.Audible, 0);
                } else if (isDrm) {
                    diskStatus = new DiskStatus(TrackOnDisk.DRM, 0);
                } else if (isItlp) {
                    diskStatus = new DiskStatus(TrackOnDisk.ITLP, 0);
                } else if (sizeOnHost == 0) {
                    diskStatus = new DiskStatus(TrackOnDisk.NotFoundOnHost, 0);
                } else if ((diskStatus.status == TrackOnDisk.InProgress) || (diskStatus.status == TrackOnDisk.LiteLimited)) {
                    // keep the cached status while in progress or lite-limited
                } else {
                    // otherwise refresh the status from disk
                    diskStatus = SyncFileUtils.getTrackOnDiskStatus(c, this, drive, result);
                }
            }
            driveCache.remove(trackKey);
        }

        // Every call stores its result, so the first lookup fills the cache and later calls
        // without recompute return that same object.
        driveCache.put(trackKey, diskStatus);
        return diskStatus;
    }

    /**
     * Stores a status supplied by the caller in place of any cached one for this track on the
     * resolved drive; the next resolveOnDisk without recompute returns it unchanged.
     */
    public synchronized void putOnDisk(Context c, DiskStatus diskStatus, PlaylistSyncDrive drive, ScanResult result) {
        if ((drive == null) || (drive == PlaylistSyncDrive.Default)) {
            drive = AppUtils.getDefaultDrive(c, result);
        }
        if (!driveCaches.containsKey(drive)) {
            driveCaches.put(drive, new HashMap());
        }
        Map driveCache = (Map) driveCaches.get(drive);
        if (driveCache.containsKey(trackKey)) {
            driveCache.remove(trackKey);
        }
        driveCache.put(trackKey, diskStatus);
    }

    public String getFileName() {
        if (cachedFileName == null) {
            // The regex matches a single backslash, so a host path such as Music\Album\a.mp3
            // yields a.mp3; a path with no backslash is kept whole.
            String[] pathParts = pathOnHost.split("\\\\");
            cachedFileName = pathParts[pathParts.length - 1];
        }
        return cachedFileName;
    }

    public String getEncodedFileName() {
        if (cachedFileName == null) {
            String[] pathParts = pathOnHost.split("\\\\");
            cachedFileName = pathParts[pathParts.length - 1];
        }
        // Derives the name the same way as getFileName, then passes the cached name through
        // FileNames.toFileNameTrimmed on each call; the converted value is not cached.
        return FileNames.toFileNameTrimmed(cachedFileName);
    }

    public void setFileName(String fileName) {
        // Overrides the name from the response or any derived one; passing null makes the getters
        // derive it from pathOnHost again.
        cachedFileName = fileName;
    }
}
