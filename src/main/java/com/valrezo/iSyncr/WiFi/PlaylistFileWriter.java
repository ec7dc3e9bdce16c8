/*
 * Writes one playlist as an M3U file, choosing a file name that is not yet used within the current
 * SyncOperation. Call open first: it writes the header to a temporary file. Then call writeTrack
 * once for each track, which appends one path per line. Finally, close copies the temporary file
 * to a .plb path and moves it to the final path. If open fails, output stays null, so writeTrack
 * does nothing and close returns false.
 */
package com.valrezo.iSyncr.WiFi;

import com.valrezo.iSyncr.ErrorLogger;
import com.valrezo.tools.FileNames;
import com.valrezo.tools.FileOutput;
import com.valrezo.tools.FileUtils;

import java.io.File;
import java.io.IOException;

class PlaylistFileWriter {
    private String uniqueName;
    final SyncOperation operation;
    private FileOutput output;
    private PlaylistSyncDrive drive = PlaylistSyncDrive.Default;
    private String lineSeparator = System.getProperty("line.separator");
    private File tempFile = null;
    /**
     * Set by open, which computes it from the unique name, the drive and the scan result.
     */
    File finalFile = null;

    PlaylistFileWriter(SyncOperation syncOperation) {
        this.operation = syncOperation;
        this.uniqueName = new String();
        this.output = null;
    }

    /**
     * When the file name is already in the operation's map, a number is appended, starting at 2:
     * "Rock" becomes "Rock 2", then "Rock 3" if that is taken too. The chosen name is then
     * recorded so that later playlists avoid it.
     */
    public void open(Playlist playlist, PlaylistSyncDrive playlistSyncDrive) throws CustomException {
        this.uniqueName = FileNames.toFileName(playlist.name);
        if (this.operation.caseInsensitiveMap.containsKey(this.uniqueName)) {
            String format = this.uniqueName + " %d";
            int i = 2;
            do {
                this.uniqueName = String.format(format, Integer.valueOf(i));
                i++;
            } while (this.operation.caseInsensitiveMap.containsKey(this.uniqueName));
        }
        this.operation.caseInsensitiveMap.put(this.uniqueName, this.uniqueName);
        this.drive = playlistSyncDrive;
        this.tempFile = new File(SyncFileUtils.getPlaylistFilePath(this.operation.service, this.uniqueName, this.drive, this.operation.scanResult) + ".tmp");
        this.finalFile = new File(SyncFileUtils.getPlaylistFilePath(this.operation.service, this.uniqueName, this.drive, this.operation.scanResult));
        // Existing files that cannot be written are deleted first, so the open and the final move
        // can succeed.
        if (this.tempFile.exists() && !this.tempFile.canWrite()) {
            FileUtils.deleteFileOrDir(this.operation.service, this.tempFile);
        }
        if (this.finalFile.exists() && !this.finalFile.canWrite()) {
            FileUtils.deleteFileOrDir(this.operation.service, this.finalFile);
        }
        this.output = null;
        try {
            this.output = FileUtils.openOutput(this.operation.service, this.tempFile, 0, new ErrorLogger());
            if (this.output != null) {
                // UTF-8 byte order mark
                byte[] bom = {-17, -69, -65};
                this.output.writeBytes(bom, 0, bom.length);
                this.output.writeString("#EXTM3U" + this.lineSeparator);
            }
        } catch (IOException e) {
            if (this.output != null) {
                try {
                    this.output.closeAndMoveFile();
                } catch (IOException ignored) {
                }
            }
            this.output = null;
        }
    }

    /**
     * Locked tracks and calls made after a failed open are skipped, and the written path is built
     * from the sync directory of the drive chosen in open.
     */
    public void writeTrack(HostTrack hostTrack) throws CustomException, IOException {
        if (this.output != null && hostTrack.isUnlocked) {
            this.output.writeString(SyncFileUtils.getTrackDirectoryPath(SyncFileUtils.getSyncDirectory(this.operation.service, this.drive, this.operation.scanResult), hostTrack) + this.lineSeparator);
        }
    }

    public boolean close() throws IOException {
        boolean written = true;
        if (this.output != null) {
            // Output is closed first so that every line is on disk before the temporary file is
            // copied and moved.
            this.output.closeAndMoveFile();
            // For example, a final path of /sd/Music/Rock.m3u gives /sd/Music/Rock.plb.
            String plbPath = this.finalFile.getAbsolutePath().replace(".m3u", ".plb");
            File file = new File(plbPath);
            // The .plb copy is taken from the temporary file, so this call comes before the
            // temporary file is moved to finalFile.
            this.operation.copyFile(this.tempFile, file, true);
            FileUtils.moveFileSimple(this.operation.service, this.tempFile, this.finalFile);
        } else {
            written = false;
        }
        return written;
    }
}
