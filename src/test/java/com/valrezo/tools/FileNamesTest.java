package com.valrezo.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * File names and files as the sync makes them: escaped XML attribute values, playlist and folder
 * names, XML files created empty, and the write-to-temp-then-move of playlist and list files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileNamesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String RESERVED = "\"*:<>?|\\/";

    @Test
    public void escapedNamesHoldNoReservedCharactersAndReadBack() {
        // XmlWriterBase writes attributes escaped and reads them back unescaped.
        String raw = "\u0001  AC/DC: \"Live\" <1991> *?|\\ \u0002";
        String escaped = FileNames.escapeFileName(raw);
        for (char c : RESERVED.toCharArray()) {
            assertFalse("still holds " + c + ": " + escaped, escaped.indexOf(c) >= 0);
        }
        assertFalse(escaped.contains("\u0001") || escaped.contains("\u0002"));
        assertEquals("AC/DC: \"Live\" <1991> *?|\\", FileNames.unescapeFileName(escaped));
        // A name without reserved characters is written as it is.
        assertEquals("Plain Name - 01", FileNames.escapeFileName("Plain Name - 01"));
    }

    @Test
    public void fileAndPathNamesDropReservedCharacters() {
        // Playlist files are named toFileName(name) + ".m3u" and found again by the same rule.
        assertEquals("Greatest Hits Vol_ 2 19901999",
                FileNames.toFileName(" Greatest Hits Vol. 2: 1990/1999?\u0007 "));
        assertEquals("", FileNames.fileNameOrEmpty(null));
        // Path names keep the separator; trimmed file names keep the extension dot.
        assertEquals("Music/Rock Live_ 2", FileNames.toPathName("Music/Rock: Live. 2"));
        assertEquals("01 Intro.mp3", FileNames.toFileNameTrimmed(" 01 <Intro>.mp3 "));
        // Playlist files are matched to titles by their name without the extension.
        assertEquals("a.b", FileUtils.getFileNameWithoutExtension(new File("a.b.m3u")));
        assertEquals(".hidden", FileUtils.getFileNameWithoutExtension(new File(".hidden")));
    }

    @Test
    public void ensureXmlFileCreatesEmptyDocumentAndKeepsOrReplacesBrokenOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File created = new File(tmp.getRoot(), "ratings.xml");
        assertTrue(FileUtils.ensureXmlFile(app, created, "library"));
        String text = new String(Files.readAllBytes(created.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.matches("(?s)<\\?xml.*\\?>\\s*<library\\s*/>\\s*"));
        // Well formed now: kept even when replacing is not allowed.
        assertTrue(FileUtils.ensureXmlFile(app, created, "library", false));

        File broken = tmp.newFile("settings.xml");
        Files.write(broken.toPath(), "<settings><a>".getBytes(StandardCharsets.UTF_8));
        assertFalse(FileUtils.ensureXmlFile(app, broken, "settings", false));
        assertEquals("<settings><a>", new String(Files.readAllBytes(broken.toPath()), StandardCharsets.UTF_8));
        assertTrue(FileUtils.ensureXmlFile(app, broken, "settings", true));
        assertTrue(new String(Files.readAllBytes(broken.toPath()), StandardCharsets.UTF_8).contains("<settings"));
    }

    @Test
    public void outputIsWrittenAppendedThenMovedOverTheOldFileAndScanned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The folder exists: openOutput has no usable path for a missing or unwritable parent.
        File temp = new File(tmp.newFolder("playlists"), "Rock.m3u.tmp");
        FileOutput out = FileUtils.openOutput(app, temp, 0, null);
        out.writeString("abc");
        out.closeAndMoveFile();
        out = FileUtils.openOutput(app, temp, 1, null);
        out.writeString("def");
        out.closeAndMoveFile();
        assertEquals("abcdef", new String(Files.readAllBytes(temp.toPath()), StandardCharsets.UTF_8));

        File target = tmp.newFile("Rock.m3u");
        Files.write(target.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        shadowOf(app).clearBroadcastIntents();
        assertTrue(FileUtils.moveFileSimple(app, temp, target));
        assertFalse(temp.exists());
        assertEquals("abcdef", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        // The media scanner is told about the new file (and the old path).
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(0).getAction());
        assertEquals(Uri.fromFile(target), sent.get(0).getData());
        assertEquals("examplesoft", sent.get(0).getStringExtra("from"));
        assertEquals(Uri.fromFile(temp), sent.get(1).getData());
    }
}
