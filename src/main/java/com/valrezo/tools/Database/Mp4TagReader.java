/*
 * Scans an MP4 file's atoms in order and collects selected metadata items into a map keyed by
 * MediaTag. Each atom's 32-bit size and four-character name are read; container atoms are entered
 * by reading on into their children, tag atoms have their inner value decoded by type, and other
 * atoms are skipped by their size. All the private readers advance one shared file pointer, so
 * each read's position depends on the ones before it. Errors are logged, not thrown, and the map
 * keeps whatever was collected before a failure.
 */
package com.valrezo.tools.Database;

import com.valrezo.tools.Logger;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Mp4TagReader {
    public static HashMap<MediaTag, Object> readTags(String path) {
        String[] containers = {
                "moov", "udta", "meta", "ilst"};
        // Names are compared after lowercasing, so entries here are lower case; the switch below
        // relies on this order, index 0 being album through 9 being compilation.
        String[] subset = {
                "©alb", "©art", "aart", "©day", "©nam", "©gen", "gnre", "trkn",
                "disk", "cpil"};

        ArrayList<String> containersArray = new ArrayList<String>(Arrays
                .asList(containers));

        ArrayList<String> tagsSet = new ArrayList<String>(Arrays.asList(subset));

        RandomAccessFile f = null;
        HashMap<MediaTag, Object> data = new HashMap<MediaTag, Object>();

        try {
            File file = new File(path);
            if (file.exists()) {
                f = new RandomAccessFile(path, "r");

                while (f.getFilePointer() < f.length()) {
                    long length = readUInt32(f);
                    String atomName = readFourCc(f).toLowerCase();

                    // A zero size would make the skip below stay in place, so the scan stops here.
                    if (length == 0)
                        break;

                    // No skip for containers: the next header read is their first child.
                    if (containersArray.contains(atomName)) {
                        if (atomName.equals("meta")) {
                            // meta container has version and flags, skip
                            f.seek(f.getFilePointer() + 4);
                        }
                    } else if (tagsSet.contains(atomName)) {
                        // Size of the inner item; its 4 size bytes plus the 12 skipped below make
                        // 16 header bytes before the value, hence itemLength - 16. Reading exactly
                        // the value leaves the pointer on the next atom.
                        long itemLength = readUInt32(f);
                        // Skip name and flag
                        long f2 = f.getFilePointer() + 12;
                        f.seek(f2);
                        switch (tagsSet.indexOf(atomName)) {
                            case 0:
                                // Album
                                String albumName = readString(f, itemLength - 16);
                                data.put(MediaTag.Album, albumName);
                                break;

                            case 1:
                                // Artist
                                String artistName = readString(f, itemLength - 16);
                                data.put(MediaTag.Artist, artistName);
                                break;

                            case 2:
                                // Album artist
                                String aArtistName = readString(f, itemLength - 16);
                                data.put(MediaTag.AlbumArtist, aArtistName);
                                break;

                            case 3:
                                // For example, "2004-05-01" is longer than 4 characters and gives
                                // 2004, while "1999" is used whole; an empty value adds nothing. A
                                // non-numeric value throws, and the outer catch then ends the
                                // scan.
                                String yearStr = readString(f, itemLength - 16);
                                if (yearStr.length() > 0) {
                                    if (yearStr.length() > 4)
                                        data.put(MediaTag.Year, Integer.valueOf(yearStr.substring(0, 4)));
                                    else
                                        data.put(MediaTag.Year, Integer.valueOf(yearStr));
                                }
                                break;

                            case 4:
                                // Title (nam)
                                String title = readString(f, itemLength - 16);
                                data.put(MediaTag.Title, title);
                                break;

                            case 5:
                                // Genre
                                String genre = readString(f, itemLength - 16);
                                data.put(MediaTag.Genre, genre);
                                break;

                            case 6:
                                // Standard Genre
                                int genre2 = readUInt16(f);
                                if (genre2 >= 0 && genre2 < GenreNames.names.length) {
                                    String genreName = GenreNames.names[genre2];
                                    data.put(MediaTag.Genre, genreName);
                                }
                                break;

                            case 7:
                                // Track and track total
                                readUInt16(f);
                                int track = readUInt16(f) + 1000 * readUInt16(f);
                                readUInt16(f);
                                data.put(MediaTag.Track, track);
                                break;

                            case 8:
                                // Disk and disk total
                                readUInt16(f);
                                int disk = readUInt16(f);
                                int diskTotal = readUInt16(f) * 1000;
                                if (itemLength == 24)
                                    readUInt16(f);
                                if (disk > 0) {
                                    data.put(MediaTag.Disk, diskTotal + disk);
                                }
                                break;

                            case 9:
                                // Compilation
                                boolean compilation = readBoolean(f);
                                data.put(MediaTag.Compilation, compilation);
                                break;
                        }
                    } else {
                        // Skip it
                        f.seek(f.getFilePointer() + length - 8);
                    }
                }
                f.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (Exception closeException) {
                    Logger.logException(closeException);
                }
            }
        }
        return data;
    }

    /**
     * Big-endian unsigned read: bytes 0x01 0x02 give 1 * 256 + 2 = 258. Returns -1 if reading
     * throws.
     */
    private static int readUInt16(RandomAccessFile f) {
        int result = 0;
        int b;
        try {
            for (int i = 0; i < 2; i++) {
                b = f.read();
                result *= 256;
                result += b;
            }
        } catch (Exception exception) {
            Logger.logException(exception);
            result = -1;
        }

        return result;
    }

    /**
     * Same scheme over four bytes, held in a long so sizes up to 2^32 - 1 stay positive; -1 if
     * reading throws.
     */
    private static long readUInt32(RandomAccessFile f) {
        long result = 0;
        int b;
        try {
            for (int i = 0; i < 4; i++) {
                b = f.read();
                result *= 256;
                result += b;
            }
        } catch (Exception exception) {
            Logger.logException(exception);
            result = -1;
        }
        return result;
    }

    private static boolean readBoolean(RandomAccessFile f) {
        boolean result = false;
        int b;
        try {
            b = f.read();
            if (b != 0)
                result = true;
        } catch (Exception exception) {
            Logger.logException(exception);
        }
        return result;
    }

    /**
     * ISO-8859-1 maps each byte to one char, so a name's © byte comes out as the © used in the tag
     * table.
     */
    private static String readFourCc(RandomAccessFile f) {
        byte[] id;
        String result = "";
        try {
            id = new byte[4];
            f.read(id);
            result = new String(id, "ISO-8859-1");
        } catch (Exception exception) {
            Logger.logException(exception);
        }
        return result;
    }

    /**
     * Returns empty without allocating when length is negative, runs past the end of file, or
     * exceeds the int range; otherwise decodes the bytes as UTF-8.
     */
    private static String readString(RandomAccessFile f, long length) {
        byte[] id;
        String result = "";
        try {
            long remaining = f.length() - f.getFilePointer();
            if (length < 0 || length > remaining || length > Integer.MAX_VALUE) {
                return result;
            }
            id = new byte[(int) length];
            f.read(id);
            result = new String(id, "UTF-8");
        } catch (Exception exception) {
            Logger.logException(exception);
        }
        return result;
    }
}
