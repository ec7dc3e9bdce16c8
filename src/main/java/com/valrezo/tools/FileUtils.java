/*
 * Static file helpers. They pick a sync folder from a storage volume scan, open output with
 * retries, and copy, move and delete files while notifying the media scanner. They also choose a
 * cache folder across volumes, ensure an XML file exists and parses, and read, size and name
 * files. openOutput works with FileOutput: when the target folder is not writable on API 11+, data
 * goes to a cache file that is moved into place on close. Many methods swallow exceptions and
 * report failure only as false, null or an empty string.
 */
package com.valrezo.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xmlpull.v1.XmlSerializer;

public class FileUtils {
    /**
     * Parsed from the SDK string field, e.g. "11" becomes 11.0, and compared against 11 to gate
     * media scanning and the cache-file route in openOutput.
     */
    public final static Float SDK_VERSION = Float.valueOf(Build.VERSION.SDK);
    /**
     * Each sync folder is the chosen volume path plus this separator-prefixed name, e.g.
     * /mnt/sdcard becomes /mnt/sdcard/syncr.
     */
    private final static String SYNC_SUFFIX = File.separator + "syncr";

    public static File getSyncDir(Context context, boolean fastScan, LogListener l) {
        final ScanResult scan = StorageVolumeScanner.scanVolumes(context,
                fastScan, l);

        return FileUtils.getSyncDirForLocation(scan, fastScan);
    }

    /**
     * Prefers the scan's title when isValid holds and falls back to summary when only isReady
     * holds; getAltSyncDirForLocation tries the same two in reverse order. Both return null when
     * neither check passes, and fastScan is not used.
     */
    public static File getSyncDirForLocation(ScanResult scan, boolean fastScan) {
        if (scan.isValid()) {
            return new File(scan.title + SYNC_SUFFIX);
        } else if (scan.isReady()) {
            return new File(scan.summary + SYNC_SUFFIX);
        }
        return null;
    }

    public static File getAltSyncDir(Context context, boolean fastScan, LogListener l) {
        final ScanResult scan = StorageVolumeScanner.scanVolumes(context,
                fastScan, l);

        return FileUtils.getAltSyncDirForLocation(scan, fastScan);
    }

    public static File getAltSyncDirForLocation(ScanResult scan, boolean fastScan) {
        if (scan.isReady()) {
            return new File(scan.summary + SYNC_SUFFIX);
        } else if (scan.isValid()) {
            return new File(scan.title + SYNC_SUFFIX);
        }
        return null;
    }

    public static String appendSyncSuffix(String path) {
        return path + SYNC_SUFFIX;
    }

    /**
     * The URI is built by plain concatenation, so path characters are not escaped, unlike
     * Uri.fromFile used in scanMediaFile.
     */
    public static Uri toFileUri(String filename) {
        return Uri.parse("file://" + new File(filename).toString());
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static synchronized FileOutputStream openOutputStream(File file) throws IOException {
        // we ensure the file exists and that there are no IO errors
        final int tries = 15;
        final int sleepTime = 200;
        FileOutputStream out = null;
        IOException ioe = null;

        File parent = file.getParentFile();

        // parentExists is read once and set true only when mkdirs succeeds, so after a failed
        // attempt later tries keep retrying folder creation.
        boolean parentExists = parent.exists();
        for (int i = 0; i < tries; i++) {
            try {
                if (file.exists()) {
                    file.delete();
                }
                if (parentExists == false) {
                    boolean crap = parent.mkdirs();
                    // When mkdirs fails, a single mkdir is tried if the grandparent is writable.
                    // Otherwise the grandparent is first made writable when DeviceCapabilities
                    // asks for it, and mkdirs is tried again. Neither fallback updates
                    // parentExists.
                    if (crap == false) {
                        if (parent.getParentFile().canWrite()) {
                            parent.mkdir();
                        } else {
                            if (DeviceCapabilities.needsWritableFix()) {
                                parent.getParentFile().setWritable(true);
                            }
                            parent.mkdirs();
                        }
                    } else {
                        parentExists = true;
                    }
                }
                // Because any old file was deleted first, the stream always starts on an empty
                // file; this method has no append mode.
                file.createNewFile();
                out = new FileOutputStream(file);
                break;
            } catch (final java.io.FileNotFoundException e) {
                ioe = e;
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e1) {
                }
            } catch (final IOException e) {
                ioe = e;
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e1) {
                }
            }
        }

        // If all attempts failed, the last exception is rethrown, keeping the
        // FileNotFoundException type when it is one.
        if (out == null) {
            if (ioe instanceof FileNotFoundException) {
                throw (FileNotFoundException) ioe;
            }
            if (ioe instanceof IOException) {
                throw (IOException) ioe;
            }
        }
        return (out);
    }

    /**
     * append is an int flag: 0 deletes the existing target first, 1 opens in append mode, and
     * other values neither delete nor append. On API 11+ with a non-writable parent, bytes go to a
     * same-named cache file and the FileOutput records the real target, so closeAndMoveFile moves
     * the data into place. Otherwise source and destination are the same path.
     */
    public static FileOutput openOutput(Context context, File fo, int append, LogListener l)
            throws FileNotFoundException {
        FileOutput fos = null;

        boolean mLogChanges = false;
        File tempFile = null;

        if (append == 0) {
            deleteFileOrDir(context, fo);
        }

        if (SDK_VERSION >= 11.f) {
            mLogChanges = true;
        }

        if (mLogChanges) {
            File f1;
            final File parent = fo.getParentFile();
            if (!parent.canWrite()) {
                if (l != null) {
                    l.onLog("Why in the hello are we here?");
                }
                f1 = fo;
                if (context == null) {
                    f1 = null;
                }
                try {

                    // The real target is created first, then a cache file of the same name is
                    // looked up. Any IOException here returns null.
                    f1.createNewFile();

                    tempFile = getCacheFile(context, f1.getName(), l, true);
                } catch (IOException io) {
                    return fos;
                }
                fo = tempFile;
                // With append 0, an old cache copy is deleted so the redirected write starts
                // empty.
                if (append == 0) {
                    if (fo.exists()) {
                        deleteFileOrDir(context, fo);
                    }
                }
                try {
                    fo.createNewFile();
                } catch (Exception exx) {
                    return fos;
                }

            } else {
                fo.getParentFile().mkdirs();
                f1 = fo;
            }
            // The first path is where bytes land; the second is where closeAndMoveFile moves them.
            fos = new FileOutput(context, new FileOutputStream(fo, (append == 1)),
                    fo.getAbsolutePath(), f1.getAbsolutePath());
        } else {
            try {
                try {
                    fo.getParentFile().mkdirs();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                fos = new FileOutput(context, new FileOutputStream(fo, (append == 1)),
                        fo.getAbsolutePath(), fo.getAbsolutePath());
            } catch (FileNotFoundException e) {
            }
        }

        return fos;
    }

    /**
     * Children are deleted first through deleteFileOrDir, which always requests media scans for
     * them; the scan flag applies only to the top entry. Returns whether that top entry was
     * deleted.
     */
    public static boolean deleteRecursively(Context context, File fc, boolean scan) {
        boolean success = false;

        if (fc.isDirectory()) {
            File[] files = fc.listFiles();
            for (File file : files) {
                deleteFileOrDir(context, file);
            }

            if (fc.delete()) {
                success = true;
                if (scan) {
                    scanMediaFile(context, fc);
                }
            }
        } else {
            if (fc.delete()) {
                success = true;
                if (scan) {
                    scanMediaFile(context, fc);
                }
            }
        }

        return success;

    }

    public static boolean deleteFileOrDir(Context context, File fc) {

        return FileUtils.deleteRecursively(context, fc, true);
    }

    /**
     * Copies with a 1 KB buffer. An existing destination is removed first: through
     * MediaFileRemover when the SD card is writable and the destination lies under its path, or by
     * a direct unscanned delete when it is not writable. openOutputStream then deletes whatever
     * file remains. Any exception, including a missing source, returns false.
     */
    public static boolean copyFile(Context context, String src, String dst) {
        boolean retVal = false;
        final int bufferSize = 1024;
        byte buf[] = new byte[bufferSize];
        try {
            FileInputStream in = new FileInputStream(src);
            final File fDst = new File(dst);
            if (fDst.exists()) {

                if (ExternalStorage.canWriteToSd(context, false, null)) {
                    if (dst.startsWith(ExternalStorage.getSdPath(context, null))) {
                        final MediaFileRemover remover = new MediaFileRemover(
                                context.getContentResolver(), fDst);
                        try {
                            remover.deleteFile(context);
                        } finally {
                            remover.release();
                        }

                    }
                } else {
                    deleteRecursively(context, fDst, false);
                }
            }
            File fdir = fDst.getParentFile();
            fdir.mkdirs();
            OutputStream out = openOutputStream(fDst);
            try {
                // Transfer bytes from in to out
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }

            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            retVal = true;
        } catch (Exception ex) {
        }
        return retVal;
    }

    /**
     * Both paths are compared case-insensitively, so paths differing only in case count as the
     * same file, and nothing happens except a true return. A rename is tried first. If it fails,
     * the file is copied and the source deleted, through deleteFileOrDir with a scan when srcScan
     * is set or by a plain delete otherwise. Returns false only when the copy or that delete
     * fails.
     */
    public static boolean moveFile(Context context, File src, boolean srcScan, File dst,
            boolean dstScan) {
        boolean retVal = true;
        if (!src.getAbsolutePath().equalsIgnoreCase(dst.getAbsolutePath().toLowerCase())) {
            boolean renamed = src.renameTo(dst);
            if (renamed && dst.exists()) {
                if (dstScan) {
                    scanMediaFile(context, dst);
                }
                if (srcScan) {
                    scanMediaFile(context, src);
                }
            } else {
                renamed = copyFile(context, src.getAbsolutePath(), dst.getAbsolutePath());
                if (renamed) {
                    if (dstScan) {
                        scanMediaFile(context, dst);
                    }
                    if (srcScan) {
                        retVal = deleteFileOrDir(context, src);
                    } else {
                        retVal = src.delete();
                    }
                } else {
                    retVal = false;
                }
            }
        }
        return retVal;
    }

    public static boolean moveFileSimple(Context context, File src, File dst) {
        return moveFile(context, src, true, dst, true);
    }

    /**
     * Tries three places in order. First, the app cache folder on primary external storage, if
     * storage is mounted or the legacy check reports it unavailable, and the folder exists and is
     * writable. Second, the app cache folder on the first existing scanned volume. Third, the
     * internal cache when canUseInternal is set. getAppCacheDir creates folders even for
     * candidates that are then rejected. Returns null if nothing qualifies.
     */
    public static File getCacheDirectory(Context context, LogListener l, boolean canUseInternal) {
        File retVal = null;

        final File cacheDirectory = getExternalCacheDir(context);

        final String state = Environment.getExternalStorageState();
        final boolean available = ExternalStorage.isSdAvailableLegacy();
        if (Environment.MEDIA_MOUNTED.equals(state) || !available) {
            // We can read and write the cache on external storage
            if (cacheDirectory != null && cacheDirectory.exists() && cacheDirectory.canWrite()) {
                retVal = cacheDirectory;
            }
        }

        if (retVal == null) {
            String[] volumes = StorageVolumeScanner.getVolumesWithLog(context, l).paths;
            for (String volume : volumes) {
                File test = new File(volume);
                if (test.exists()) {
                    // The first existing volume wins even if its cache folder could not be created
                    // or written, since the loop breaks without checking it.
                    retVal = getAppCacheDir(context, test);
                    break;
                }
            }
            if (retVal == null && canUseInternal) {
                retVal = context.getCacheDir();
            }
        }
        if (retVal != null) {
            retVal.mkdirs();
        }
        return retVal;
    }

    /**
     * Joins the cache folder and the name; returns null when getCacheDirectory finds no folder.
     */
    public static File getCacheFile(Context context, String name, LogListener l,
            boolean canUseInternal) {
        File retVal = null;
        final File cacheDir = FileUtils.getCacheDirectory(context, l, canUseInternal);
        if (cacheDir != null) {
            retVal = new File(cacheDir.getAbsoluteFile() + File.separator + name);
        }
        return retVal;
    }

    public static boolean ensureXmlFile(Context context, File file, String rootTag) {
        return ensureXmlFile(context, file, rootTag, true);
    }

    /**
     * A missing file is created with an empty root element. An existing file that fails parsing is
     * rewritten the same way only when deleted is true; otherwise false is returned. For example,
     * rootTag "items" gives an XML declaration marked standalone followed by an empty items
     * element.
     */
    public static boolean ensureXmlFile(Context context, File file, String rootTag, boolean deleted) {
        if (!file.exists()) {
            return writeEmptyXml(context, file, rootTag);
        } else if (!isWellFormedXml(file)) {
            if (deleted) {
                return writeEmptyXml(context, file, rootTag);
            } else {
                return false;
            }
        }
        return true;
    }

    private static boolean writeEmptyXml(Context context, File file, String rootTag) {
        try {
            file.createNewFile();
        } catch (IOException e) {
            return false;
        }

        FileOutputStream fileOut = null;
        try {
            fileOut = new FileOutputStream(file);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fileOut, "UTF-8");
            serializer.startDocument(null, Boolean.valueOf(true));

            serializer.startTag(null, rootTag);
            serializer.endTag(null, rootTag);

            serializer.endDocument();
            serializer.flush();
            // The stream is closed here and again in finally; the second close is a no-op for
            // FileOutputStream.
            fileOut.close();
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (fileOut != null) {
                    fileOut.close();
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Parses the whole file with a new XmlValidityHandler. Any parser setup or parse exception
     * gives false; otherwise the handler's own verdict decides.
     */
    private static boolean isWellFormedXml(File file) {
        boolean retVal = false;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {

            // TODO create new instances of handlers?
            SAXParser saxParser = factory.newSAXParser();
            XmlValidityHandler handler = new XmlValidityHandler();
            saxParser.parse(file, handler);
            retVal = handler.isValid();

        } catch (Exception e) {
        }

        return retVal;
    }

    /**
     * Returns an empty string both for a missing file and when reading fails, so the result cannot
     * tell the two apart.
     */
    public static String readText(File file) {
        String content = "";
        if (file.exists()) {
            content = readFileContents(file);
        }

        return content;
    }

    private static String readFileContents(File file) {
        String content = "";

        try {
            FileInputStream fis = new FileInputStream(file);
            // Reads one byte per call into a buffer sized from file.length(), then decodes with
            // the platform default charset. The int cast limits this to files under 2 GB.
            final byte[] newByte = new byte[(int) file.length()];
            for (int i = 0; i < file.length(); i++) {
                newByte[i] = (byte) fis.read();
            }

            fis.close();

            content = new String(newByte);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        return content;
    }

    /**
     * Asks the media scanner to rescan one path by broadcast, only on API 11+, ignoring any
     * failure. The delete, move and copy helpers call it so the media database follows the file
     * system.
     */
    public static void scanMediaFile(Context context, File file) {
        try {
            if (Float.valueOf(Build.VERSION.SDK) >= 11.0f) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                intent.putExtra("from", "examplesoft");
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
        }
    }

    public static long getAvailableBytes(File path) {
        StatFs stat = new StatFs(path.getAbsolutePath());
        // The multiplication is done in long to avoid int overflow: 3,000,000 free blocks of 4096
        // bytes is 12,288,000,000 bytes, beyond int range.
        return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
    }

    /**
     * Sums file lengths recursively; a path that is neither a file nor a folder, such as a missing
     * one, counts as 0.
     */
    public static long getFolderSize(File fc) {
        long size = 0;
        if (fc.isFile()) {
            size += fc.length();
        } else if (fc.isDirectory()) {
            File[] files = fc.listFiles();
            for (File file : files) {
                size += getFolderSize(file);
            }
        }
        return size;
    }

    /**
     * Unless the device opts out, broadcasts a media-mounted intent for each path from a fast
     * volume scan, reusing one intent and replacing its data each time. With no paths, it falls
     * back to the primary external storage root. All exceptions are ignored.
     */
    public static void scanStorage(Context context) {
        try{
            if ( DeviceCapabilities.shouldSkipScan() == false ) {
                final ScanResult scanResult = StorageVolumeScanner.scanVolumes(context, true, null);
                final Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                String[] locations = scanResult.paths;
                if (locations != null && locations.length > 0) {
                    for (String location : locations) {
                        intent.setData(toFileUri(location));
                        context.sendBroadcast(intent);
                    }

                    Log.d("", "Supposed to be running media scanner");
                } else {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                            .parse("file://" + Environment.getExternalStorageDirectory())));
                    Logger.logMessage("Couldn't scan storage");
                }
            }
        } catch(final Exception e) {
        }
    }

    /**
     * Strips only the last extension, e.g. archive.tar.gz gives archive.tar. A name whose only dot
     * is a leading one, such as .nomedia, stays whole, while .config.xml becomes .config. Folder
     * names are returned unchanged.
     */
    public static String getFileNameWithoutExtension(File fTo) {
        String strName = null;
        if (fTo.isDirectory()) {
            strName = fTo.getName();
        } else {

            strName = fTo.getName();
            if (strName.startsWith(".") && strName.lastIndexOf('.') == strName.indexOf('.')) {
                // hidden file with no extension: keep the whole name
            } else {
                if (strName.contains(".")) {
                    strName = strName.substring(0, strName.lastIndexOf('.'));
                }
            }
        }
        return strName;
    }

    /**
     * Builds the volume path plus /Android/data/<package>/cache and tries to create it. The mkdirs
     * result is not checked, so the returned folder may not exist.
     */
    private static File getAppCacheDir(Context context, File external) {
        final String packageName = context.getPackageName();
        final String cacheDir = "/Android/data/" + packageName + "/cache";
        final File retVal = new File(external.getAbsolutePath() + cacheDir);

        retVal.mkdirs();
        return retVal;
    }

    private static File getExternalCacheDir(Context context) {
        return getAppCacheDir(context, Environment.getExternalStorageDirectory());
    }
}
