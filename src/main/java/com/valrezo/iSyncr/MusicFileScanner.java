/*
 * Collects audio files under the sync directory on the SD card and hands them to MediaCounter for
 * import. scanSdCard resolves the directory, scanDirectory reads its top level and
 * scanSubdirectory recurses into subdirectories. Each of those adds files whose extension is on a
 * fixed list to mediaFiles. The two scanning methods share directoryFiles as a per-directory
 * buffer, so each copies it into mediaFiles before recursing. After the scan, an empty sync
 * directory on a writable SD card is passed to SyncStorage.writeToStorage.
 */
package com.valrezo.iSyncr;

import android.annotation.SuppressLint;
import android.content.Context;

import com.valrezo.iSyncr.WiFi.CustomException;
import com.valrezo.iSyncr.WiFi.PlaylistSyncDrive;
import com.valrezo.iSyncr.WiFi.SyncFileUtils;
import com.valrezo.tools.ExternalStorage;
import com.valrezo.tools.ScanResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MusicFileScanner {
	/**
	 * Every matched file from every directory scanned by this instance; nothing here clears it, so
	 * a second scanSdCard call on the same instance appends to the first call's results.
	 */
	List mediaFiles = new ArrayList();
	/**
	 * Scratch list holding the matches of the single directory being read; every scan call clears
	 * it on entry.
	 */
	List directoryFiles = new ArrayList();

	/**
	 * Scans the sync directory and imports its media; a CustomException from resolving the
	 * directory is logged rather than thrown, and the finally block still runs.
	 */
	public void scanSdCard(Context context) throws IOException {
		ScanResult scanResult = StorageConfig.getScanResult(context);
		String syncDir = null;
		try {
			// If this throws, syncDir stays null and the finally block skips the empty-directory
			// check.
			syncDir = SyncFileUtils.getSyncDirectory(context, PlaylistSyncDrive.SDCard, scanResult);
			File file = new File(syncDir);
			scanDirectory(file, scanResult);
			// Runs only after the whole tree is scanned, so mediaFiles holds every match by this
			// point.
			MediaCounter.importFiles(context, file, mediaFiles);
		} catch (CustomException ce) {
			ErrorLogger.logException(ce);
		} finally {
			// The empty-directory step needs all four conditions: a resolved directory, an
			// initialized app, a writable SD card, and a sync directory whose path starts with the
			// SD card path.
			if (syncDir != null && ISyncrApp.initialized && ExternalStorage.canWriteToSd(context, false, new ErrorLogger()) && syncDir.startsWith(ExternalStorage.getSdPath(context, new ErrorLogger()))) {
				File syncFile = new File(syncDir);
				File[] files = syncFile.listFiles();
				// A null listing, which File.listFiles gives for a non-directory or an I/O error,
				// is treated as not empty, so only a readable directory with zero entries is
				// written.
				if (files != null && files.length == 0) {
					SyncStorage.writeToStorage(context, new File(syncDir));
				}
			}
		}
	}

	/**
	 * Reads one directory, keeping matching files and recursing into every subdirectory, including
	 * hidden ones; unlike scanSubdirectory it does not skip names starting with a dot.
	 */
	@SuppressLint("NewApi")
	private void scanDirectory(File directory, ScanResult scanResult) {
		if (directory != null) {
			directoryFiles.clear();
			File[] files = directory.listFiles();
			if (files != null && files.length >= 0) {
				// Subdirectories to scan afterwards
				List subDirList = new ArrayList();

				// Subdirectories are only queued here, so all files of this directory are
				// collected before any recursion clears directoryFiles.
				for (File file : files) {
					if (file != null) {
						if (file.isDirectory()) {
							subDirList.add(file);
						} else {
							String filePath = file.getName();
							int extIdx = filePath.lastIndexOf('.');
							// Skips names with no dot, names ending in a dot such as "track." and
							// names starting with "._".
							if (extIdx > -1 && extIdx != filePath.length() - 1 && !filePath.startsWith("._")) {
								// The text after the last dot, lowercased with a fixed locale; for
								// example "Live.Set.MP3" gives "mp3", which has length 3 and
								// matches below.
								String extension = filePath.substring(filePath.lastIndexOf('.') + 1, (filePath.length())).toLowerCase(Locale.US);

								// Switching on the length first means only the list for that
								// length is compared; any extension not listed, of any length,
								// adds nothing.
								switch (extension.length()) {
								case 1:
									break;
								case 2:
									if (extension.equals("wv")) {
										directoryFiles.add(file);
									}
									break;
								case 3:
									if (extension.equals("mp3")) {
										directoryFiles.add(file);
									} else if (extension.equals("mp4")) {
										directoryFiles.add(file);
									} else if (extension.equals("3gp")) {
										directoryFiles.add(file);
									} else if (extension.equals("m4b")) {
										directoryFiles.add(file);
									} else if (extension.equals("tta")) {
										directoryFiles.add(file);
									} else if (extension.equals("mpc")) {
										directoryFiles.add(file);
									} else if (extension.equals("mp+")) {
										directoryFiles.add(file);
									} else if (extension.equals("mpp")) {
										directoryFiles.add(file);
									} else if (extension.equals("ape")) {
										directoryFiles.add(file);
									} else if (extension.equals("wma")) {
										directoryFiles.add(file);
									} else if (extension.equals("m4p")) {
										directoryFiles.add(file);
									} else if (extension.equals("m4a")) {
										directoryFiles.add(file);
									} else if (extension.equals("wav")) {
										directoryFiles.add(file);
									} else if (extension.equals("aac")) {
										directoryFiles.add(file);
									} else if (extension.equals("ogg")) {
										directoryFiles.add(file);
									}
									break;
								case 4:
									if (extension.equals("flac")) {
										directoryFiles.add(file);
									}
									break;
								default:
									break;
								}
							}
						}
					}
				}

				// Must come before the recursion below, because each recursive call clears the
				// shared directoryFiles.
				if (directoryFiles.size() > 0) {
					mediaFiles.addAll(directoryFiles);
				}

				// Subdirectories are visited in the order listFiles returned them, each fully
				// before the next.
				if (subDirList.size() > 0) {
					Iterator i = subDirList.iterator();
					while (i.hasNext()) {
						File sub = (File) i.next();
						scanSubdirectory(sub);
					}
				}
			}
		}
	}

	/**
	 * Same matching as scanDirectory, but subdirectories whose names start with a dot are neither
	 * queued nor scanned.
	 */
	private void scanSubdirectory(File directory) {
		if (directory != null) {
			// Clearing here drops nothing, because the caller copied its matches into mediaFiles
			// before recursing.
			directoryFiles.clear();
			File[] files = directory.listFiles();
			if (files != null && files.length >= 0) {
				// Subdirectories to scan afterwards, hidden ones skipped
				List subDirList = new ArrayList();

				for (File file : files) {
					if (file != null) {
						if (file.isDirectory()) {
							// For example ".thumbnails" is skipped along with everything below it.
							if (!file.getName().startsWith(".")) {
								subDirList.add(file);
							}
						} else {
							String filePath = file.getName();
							int extIdx = filePath.lastIndexOf('.');
							if (extIdx > -1 && extIdx != filePath.length() - 1 && !filePath.startsWith("._")) {
								String extension = filePath.substring(filePath.lastIndexOf('.') + 1, (filePath.length())).toLowerCase(Locale.US);

								switch (extension.length()) {
								case 1:
									break;
								case 2:
									if (extension.equals("wv")) {
										directoryFiles.add(file);
									}
									break;
								case 3:
									if (extension.equals("mp3")) {
										directoryFiles.add(file);
									} else if (extension.equals("mp4")) {
										directoryFiles.add(file);
									} else if (extension.equals("3gp")) {
										directoryFiles.add(file);
									} else if (extension.equals("m4b")) {
										directoryFiles.add(file);
									} else if (extension.equals("tta")) {
										directoryFiles.add(file);
									} else if (extension.equals("mpc")) {
										directoryFiles.add(file);
									} else if (extension.equals("mp+")) {
										directoryFiles.add(file);
									} else if (extension.equals("mpp")) {
										directoryFiles.add(file);
									} else if (extension.equals("ape")) {
										directoryFiles.add(file);
									} else if (extension.equals("wma")) {
										directoryFiles.add(file);
									} else if (extension.equals("m4p")) {
										directoryFiles.add(file);
									} else if (extension.equals("m4a")) {
										directoryFiles.add(file);
									} else if (extension.equals("wav")) {
										directoryFiles.add(file);
									} else if (extension.equals("aac")) {
										directoryFiles.add(file);
									} else if (extension.equals("ogg")) {
										directoryFiles.add(file);
									}
									break;
								case 4:
									if (extension.equals("flac")) {
										directoryFiles.add(file);
									}
									break;
								default:
									break;
								}
							}
						}
					}
				}

				// Copied before recursing for the same reason as in scanDirectory.
				if (directoryFiles.size() > 0) {
					mediaFiles.addAll(directoryFiles);
				}

				if (subDirList.size() > 0) {
					Iterator i = subDirList.iterator();
					while (i.hasNext()) {
						File sub = (File) i.next();
						scanSubdirectory(sub);
					}
				}
			}
		}
	}
}
