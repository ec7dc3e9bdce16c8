/*
 * Reads, seeds and rewrites an XML file of smart playlists kept at syncr/LiveLists.xml under a
 * storage root taken from the storage scan result: summary when ready, title when valid. Reading
 * turns every playlist element in each existing file into a SmartPlaylist. Saving streams the
 * current file through a SAX handler that is given a temporary file, the playlist and the flag,
 * and copies the temporary file over the original once the handler reports success. Seeding
 * overwrites the file with a bundled raw resource. When both flags are set, writes target the
 * title root because it is assigned last.
 */
package com.valrezo.iSyncr;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.valrezo.tools.ExternalStorage;
import com.valrezo.tools.FileUtils;
import com.valrezo.tools.ScanResult;

public class LiveListsStore {
    /**
     * Appends to the caller's list without clearing it. When both flags are set, playlists from
     * both roots are added, so a name can occur twice. Nothing is added when storage is
     * unavailable or no file exists.
     */
    public static void loadPlaylists(Context context, List list) throws IOException, ParserConfigurationException, SAXException {
        if (ExternalStorage.isStorageAvailable(false)) {
            ScanResult result = StorageConfig.getStorage(context);
            if (result.valid) {
                File file = new File(result.title);
                file = new File(file + "/syncr/LiveLists.xml");
                if (file.exists()) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.parse(file);
                    // normalize merges adjacent text nodes, so each element's text is one node
                    // before the element is handed to SmartPlaylist.
                    document.getDocumentElement().normalize();

                    NodeList nodes = document.getElementsByTagName("playlist");

                    for (int l = 0; l < nodes.getLength(); l++) {
                        Node node = nodes.item(l);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            SmartPlaylist listData = new SmartPlaylist(node);
                            list.add(listData);
                        }
                    }

                }
            }
            // This second root is read in addition to the first, not as a fallback when the first
            // is missing.
            if (result.ready) {
                File file = new File(result.summary);
                file = new File(file + "/syncr/LiveLists.xml");
                if (file.exists()) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.parse(file);
                    document.getDocumentElement().normalize();

                    NodeList nodes = document.getElementsByTagName("playlist");

                    for (int l = 0; l < nodes.getLength(); l++) {
                        Node node = nodes.item(l);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            SmartPlaylist listData = new SmartPlaylist(node);
                            list.add(listData);
                        }
                    }

                }
            }


        }
    }

    /**
     * The raw stream is closed in the outer finally even when path resolution or the copy fails.
     */
    public static void copyLiveListsResource(Context context, ScanResult scanresult) throws IOException {
        Resources resources = context.getResources();
        InputStream inputstream = resources.openRawResource(RawIds.live_lists);
        File file = null;
        try {
            file = getLiveListsFile(scanresult);
            // getLiveListsFile returns null when neither flag is set. An existing file is deleted
            // first, so the copy starts from an empty target.
            if (file != null && file.exists())
                FileUtils.deleteFileOrDir(context, file);
            try {
                java.io.OutputStream outputstream = FileUtils.openOutputStream(file);
                BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(outputstream);
                try {
                    // Copies in 1024-byte chunks until read returns -1; a 2500-byte resource is
                    // written as 1024, 1024 and 452 bytes.
                    byte abyte0[] = new byte[1024];
                    do {
                        int i = inputstream.read(abyte0);
                        if (i == -1)
                            break;
                        bufferedoutputstream.write(abyte0, 0, i);
                    } while (true);
                } finally {
                    bufferedoutputstream.close();
                }
            } catch (Exception e) {
                // A failed copy deletes the partial file and is not rethrown, so the caller sees
                // no error.
                if (file != null)
                    FileUtils.deleteFileOrDir(context, file);
            }
        } finally {
            inputstream.close();
        }
    }

    /**
     * Does nothing when storage is unavailable. Errors from loading before the try block propagate
     * as declared; errors inside it are wrapped in IOException.
     */
    public static void savePlaylist(Context context, SmartPlaylist playlist, boolean flag) throws IOException, ParserConfigurationException, SAXException {
        if (ExternalStorage.isStorageAvailable(false)) {
            List list = new ArrayList();
            ScanResult result = StorageConfig.getStorage(context);
            loadPlaylists(context, list);
            for (int i = 0; i < list.size(); i++)
                if (((SmartPlaylist) list.get(i)).name.equalsIgnoreCase(playlist.name)) {
                    list.remove(i);
                    break;
                }

            list.add(playlist);
            // file1 and file2 pick the same root: title overrides summary when both flags are set,
            // because it is assigned second.
            File file1 = getLiveListsFile(result);
            File file2 = null;
            try {
                if (result.ready) {
                    File file = new File(result.summary);
                    file2 = new File(file + "/syncr/LiveLists.tmp.xml");
                }
                if (result.valid) {
                    File file = new File(result.title);
                    file2 = new File(file + "/syncr/LiveLists.tmp.xml");
                }
                // A temporary file left by an earlier run is removed, and the write proceeds only
                // if it is really gone.
                if (file2.exists())
                    FileUtils.deleteFileOrDir(context, file2);
                if (!file2.exists())
                    if (FileUtils.ensureXmlFile(context, file1, "library")) {
                        SAXParserFactory saxparserfactory = SAXParserFactory.newInstance();
                        SAXParser saxparser = saxparserfactory.newSAXParser();
                        PlaylistRulesWriter playlistruleswriter = new PlaylistRulesWriter(file2, playlist, flag);
                        saxparser.parse(file1, playlistruleswriter);
                        // The original is overwritten only when the handler reports success and
                        // ensureXmlFile accepts the temporary file with the library root name.
                        if (playlistruleswriter.isSucceeded() && FileUtils.ensureXmlFile(context, file2, "library"))
                            FileUtils.copyFile(context, file2.getAbsolutePath(), file1.getAbsolutePath());
                    }
            } catch (Exception e) {
                // Failures are reported to the caller; the temporary file is removed below
                throw new IOException("Unable to save live lists", e);
            } finally {
                // The temp file is removed on every outcome. If FileUtils cannot delete it,
                // File.delete is tried.
                if (file2 != null && file2.exists() && !FileUtils.deleteFileOrDir(context, file2))
                    file2.delete();
            }
        }
    }

    /**
     * Returns null when neither flag is set; when both are set, the title path replaces the
     * summary path.
     */
    private static File getLiveListsFile(ScanResult scanresult) {
        File file = null;
        if (scanresult.ready) {
            file = new File(scanresult.summary + "/syncr/LiveLists.xml");
        }
        if (scanresult.valid) {
            file = new File(scanresult.title + "/syncr/LiveLists.xml");
        }
        return file;
    }
}
