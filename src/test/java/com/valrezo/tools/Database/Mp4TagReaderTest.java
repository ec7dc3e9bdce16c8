package com.valrezo.tools.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Mp4TagReader on small MP4 files built here: ftyp, moov/mvhd, moov/udta/meta(hdlr, ilst), mdat.
 * The media scan fills MediaStore tags of .m4a files from what it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class Mp4TagReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsIlstTagsAndSkipsOtherAtoms() throws Exception {
        byte[] ilst = atom("ilst",
                text("\u00A9nam", "Caf\u00E9 Song"),
                text("\u00A9ART", "The Artist"),
                // An item the reader does not know is skipped by its size.
                text("\u00A9too", "Some Encoder 1.0"),
                text("\u00A9alb", "The Album"),
                text("aART", "Various Artists"),
                text("\u00A9day", "2004-05-01T07:00:00Z"),
                item("gnre", 0, u16(18)),
                // Track 3 of 12, disc 1 of 2 (an 8-byte disk payload), compilation.
                item("trkn", 0, u16(0), u16(3), u16(12), u16(0)),
                item("disk", 0, u16(0), u16(1), u16(2), u16(0)),
                item("cpil", 21, new byte[] { 1 }));
        File f = mp4(ilst);

        Map<MediaTag, Object> expected = new HashMap<>();
        expected.put(MediaTag.Title, "Caf\u00E9 Song");
        expected.put(MediaTag.Artist, "The Artist");
        expected.put(MediaTag.Album, "The Album");
        expected.put(MediaTag.AlbumArtist, "Various Artists");
        expected.put(MediaTag.Year, 2004);
        // gnre holds the ID3 genre plus one: 18 is ID3 17, "Rock".
        expected.put(MediaTag.Genre, "Rock");
        expected.put(MediaTag.Track, 12003);
        expected.put(MediaTag.Disk, 2001);
        expected.put(MediaTag.Compilation, Boolean.TRUE);
        assertEquals(expected, Mp4TagReader.readTags(f.getPath()));
    }

    @Test
    public void badYearEndsScanKeepingTagsBeforeIt() throws Exception {
        File f = mp4(atom("ilst",
                text("\u00A9nam", "Title"),
                text("\u00A9gen", "Jazz"),
                text("\u00A9day", "n/a"),
                text("\u00A9alb", "Never Read")));
        Map<MediaTag, Object> expected = new HashMap<>();
        expected.put(MediaTag.Title, "Title");
        expected.put(MediaTag.Genre, "Jazz");
        assertEquals(expected, Mp4TagReader.readTags(f.getPath()));
        assertTrue(Mp4TagReader.readTags(new File(tmp.getRoot(), "missing.m4a").getPath()).isEmpty());
    }

    private File mp4(byte[] ilst) throws Exception {
        byte[] hdlr = atom("hdlr", new byte[4], new byte[4], "mdir".getBytes(StandardCharsets.ISO_8859_1), new byte[13]);
        byte[] meta = atom("meta", new byte[4], hdlr, ilst);
        byte[] moov = atom("moov", atom("mvhd", new byte[100]), atom("udta", meta));
        byte[] file = concat(
                atom("ftyp", "M4A ".getBytes(StandardCharsets.ISO_8859_1), new byte[4]),
                moov,
                atom("mdat", new byte[64]));
        File f = tmp.newFile("song.m4a");
        Files.write(f.toPath(), file);
        return f;
    }

    /** A tag item holding one UTF-8 text data atom (type 1). */
    private static byte[] text(String name, String value) {
        return item(name, 1, value.getBytes(StandardCharsets.UTF_8));
    }

    /** name { data: type flags, locale 0, payload }. */
    private static byte[] item(String name, int type, byte[]... payload) {
        return atom(name, atom("data", ByteBuffer.allocate(8).putInt(type).putInt(0).array(), concat(payload)));
    }

    private static byte[] atom(String name, byte[]... body) {
        byte[] content = concat(body);
        byte[] fourCc = name.getBytes(StandardCharsets.ISO_8859_1);
        return concat(ByteBuffer.allocate(4).putInt(8 + content.length).array(), fourCc, content);
    }

    private static byte[] u16(int v) {
        return new byte[] { (byte) (v >> 8), (byte) v };
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
