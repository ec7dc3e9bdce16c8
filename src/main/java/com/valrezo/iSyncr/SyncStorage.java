/*
 * Builds sync folder paths by appending the sync_folder string to a base directory. File removal
 * and copy requests are carried out either by direct FileUtils calls or by SyncService through
 * explicit intents, depending on device capability checks. The service receives the file as an
 * absolute path string in the file extra.
 */
package com.valrezo.iSyncr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.valrezo.tools.DeviceCapabilities;
import com.valrezo.tools.ExternalStorage;
import com.valrezo.tools.FileUtils;

import java.io.File;

public class SyncStorage {
    /**
     * For example, a base of /storage/card with folder name Music gives /storage/card/Music.
     */
    public static File getSyncFolder(Context context) {
        String s = "/" + context.getString(StringIds.sync_folder);
        return new File(FileUtils.getSyncDir(context, false, new Log2()) + s);
    }

    public static File getAlternateSyncFolder(Context context) {
        String s = "/" + context.getString(StringIds.sync_folder);
        return new File(FileUtils.getAltSyncDir(context, false, new Log2()) + s);
    }

    /**
     * Same joining rule, but the base is the caller's path after appendSyncSuffix instead of a
     * computed directory.
     */
    public static File getSyncFolderAt(Context context, String s) {
        String androidtab = "/" + context.getString(StringIds.sync_folder);
        String s2 = FileUtils.appendSyncSuffix(s);
        return new File(s2 + androidtab);
    }

    /**
     * Starts the service only when hasSdCardRestrictions holds; otherwise the request is dropped.
     * The int is forwarded unchanged.
     */
    public static void requestCopy(Context context, File file, int i) {
        if (DeviceCapabilities.hasSdCardRestrictions()) {
            Intent intent = new Intent("burt");
            intent.putExtra("file", file.getAbsolutePath());
            intent.putExtra("goat", i);
            intent.setComponent(new ComponentName(context, SyncService.class));
            context.startService(intent);
        }
    }

    /**
     * Removes the file, trying a direct delete first wherever the checks allow it.
     */
    public static void writeToStorage(Context context, File file) {
        if (DeviceCapabilities.hasSdCardRestrictions()) {
            if (file.canWrite() && !DeviceCapabilities.needsServiceForWrites()) {
                FileUtils.deleteFileOrDir(context, file);
            } else {
                boolean flag = false;
                // When the app is initialized and the SD card is writable, files under the SD path
                // are not deleted here; flag stays false, so the service handles them.
                if (ISyncrApp.initialized && ExternalStorage.canWriteToSd(context, false, new Log2())) {
                    String s = ExternalStorage.getSdPath(context, new Log2());
                    if (!file.getAbsolutePath().startsWith(s))
                        flag = FileUtils.deleteFileOrDir(context, file);
                } else {
                    flag = FileUtils.deleteFileOrDir(context, file);
                }
                // Fall back to the sync service when the file could not be removed here
                if (!flag) {
                    Intent intent = new Intent("ernie");
                    intent.putExtra("file", file.getAbsolutePath());
                    intent.setComponent(new ComponentName(context, SyncService.class));
                    context.startService(intent);
                }
            }
        } else if (file.canWrite()) {
            FileUtils.deleteFileOrDir(context, file);
        } else {
            Log2.logError("storage permission error");
        }
    }

    /**
     * Unlike requestCopy, this checks needsServiceForWrites and sends 2 as the int extra.
     */
    public static void sendFileToService(Context context, String s) {
        if (DeviceCapabilities.needsServiceForWrites()) {
            Intent intent = new Intent("burt");
            intent.putExtra("file", s);
            intent.putExtra("goat", 2);
            intent.setComponent(new ComponentName(context, SyncService.class));
            context.startService(intent);
        }
    }
}
