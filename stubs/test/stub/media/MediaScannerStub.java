// Stand-in for the Android media scanner behind MediaScannerConnection.scanFile, which Robolectric
// only records. For runs and tests only (a Robolectric shadow: @Config(shadows = MediaScannerStub.class)).
// As the real scanner does for each path: a file that exists gets its row in the media provider's
// files table (added, or kept when one exists; audio extensions become audio rows titled by file
// name, as for an untagged file), a missing file loses its row; then the callback gets the path and
// the row's URI (null when there is none). listen() also has it take the scan requests apps broadcast
// (ACTION_MEDIA_SCANNER_SCAN_FILE with a file: URI), as the scanner's receiver does.
package stub.media;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class MediaScannerStub {
    private static final String AUDIO = ".mp3.m4a.aac.ogg.flac.wav.wma.";

    public static void listen(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                scanFile(c, new String[] {intent.getData().getPath()}, null, null);
            }
        }, filter);
    }

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        ContentResolver cr = context.getContentResolver();
        Uri files = MediaStore.Files.getContentUri("external");
        for (String path : paths) {
            Uri row = null;
            try (Cursor c = cr.query(files, new String[] {"_id"}, "_data = ?", new String[] {path}, null)) {
                if (c != null && c.moveToFirst()) {
                    row = Uri.withAppendedPath(files, c.getString(0));
                }
            }
            File f = new File(path);
            if (!f.exists() && row != null) {
                cr.delete(row, null, null);
                row = null;
            } else if (f.isFile() && row == null) {
                ContentValues v = new ContentValues();
                v.put("_data", path);
                String name = f.getName().toLowerCase(Locale.US);
                String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.')) + ".";
                if (ext.length() > 1 && AUDIO.contains(ext)) {
                    v.put("media_type", 2);
                }
                row = cr.insert(files, v);
            }
            if (callback != null) {
                callback.onScanCompleted(path, row);
            }
        }
    }
}
