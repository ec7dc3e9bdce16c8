/*
 * Unit tests for the WiFi protocol layer, each building bytes or objects directly and checking
 * what the client code makes of them. The codec test pins the wire primitives: 8-byte
 * little-endian longs, UTF-8 strings and lists with a length prefix, and ByteReader reading them
 * back. record builds a host track record field by field, adding fields by host version the way
 * HostTrack.parse expects, and host wraps a version in a HostInfo; both feed the track,
 * Ratings.xml and version tests. HostTrack keeps a static cache by key, so each test that parses
 * tracks clears it first. The last test downloads one track from a DesktopHost on a local port and
 * checks that a dropped link still yields the whole file.
 */
package com.valrezo.iSyncr.WiFi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Environment;

import com.valrezo.iSyncr.StorageConfig;
import com.valrezo.tools.FileUtils;
import com.valrezo.tools.StorageVolumeScanner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import stub.host.DesktopHost;

/** The rules of the host protocol the WiFi sync rests on. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    /**
     * A fresh folder per test; the Ratings.xml test keeps its library and temporary output here.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each block encodes with one class and decodes with another, so a byte-order or length-prefix
     * mismatch on either side fails here.
     */
    @Test
    public void packetCodecRoundTrips() throws Exception {
        // numbers are 8 bytes, little-endian; ints go out the same way
        assertArrayEquals(new byte[] {8, 7, 6, 5, 4, 3, 2, 1}, PacketDecoder.toBytes(0x0102030405060708L));
        // An Integer is widened to the same 8-byte form, so 5 as an int and 5L encode identically.
        assertArrayEquals(PacketDecoder.toBytes(5L), WifiSerializer.toBytes(Integer.valueOf(5)));
        // Zero, -1, both extremes and a value above 32 bits catch sign and shift errors in either
        // direction.
        for (long v : new long[] {0, 1, -1, Long.MIN_VALUE, Long.MAX_VALUE, 1L << 40})
            assertEquals(v, PacketDecoder.decodeLong(PacketDecoder.toBytes(v)));
        // With two longs back to back, offset 8 skips the first (7) and reads the second, -9.
        byte[] two = concat(PacketDecoder.toBytes(7L), PacketDecoder.toBytes(-9L));
        assertEquals(-9L, PacketDecoder.decodeLong(two, 8));

        // STR = LONG byte count + UTF-8
        byte[] s = WifiSerializer.toBytes("Ärger \u266B");
        // The prefix counts bytes, not chars: Ä takes 2 bytes and U+266B takes 3, so the 7-char
        // string is 10 bytes and s is 18 long.
        assertEquals(s.length - 8, PacketDecoder.decodeLong(s));
        // decodeString takes only the UTF-8 part, so the 8-byte prefix is cut off first.
        assertEquals("Ärger \u266B", PacketDecoder.decodeString(Arrays.copyOfRange(s, 8, s.length)));
        try {
            // 0xC3 starts a two-byte sequence but 0x28 is not a continuation byte; the test
            // expects a CharacterCodingException rather than a silently replaced character.
            PacketDecoder.decodeString(new byte[] {(byte) 0xC3, 0x28});
            fail("malformed UTF-8 accepted");
        } catch (CharacterCodingException expected) {
        }

        // LIST = LONG total + STR each; pairs send their first part; an empty list sends nothing
        StringPair p = new StringPair();
        p.first = "/a.jpg";
        p.second = "/sdcard/DCIM/a.jpg";
        // Only first goes out: the list is an 8-byte total followed by encodeString("/a.jpg"), 8
        // prefix bytes plus 6 chars, so the total reads 14 and second never appears.
        byte[] list = WifiSerializer.toBytes(Arrays.asList(p));
        assertEquals(list.length - 8, PacketDecoder.decodeLong(list));
        assertArrayEquals(WifiSerializer.encodeString("/a.jpg"), Arrays.copyOfRange(list, 8, list.length));
        // An empty list gives null rather than a zero total, so callers must handle a missing
        // payload.
        assertNull(WifiSerializer.toBytes(Arrays.asList()));

        // the reader takes the primitives back in order
        ByteReader r = new ByteReader(concat(PacketDecoder.toBytes(42L), s, new byte[] {1, 0}));
        // The buffer holds 8 bytes of 42, the 18-byte string and two flag bytes; each read moves
        // past what it consumed, so reads must come in the order the values were written.
        assertEquals(Long.valueOf(42), r.readLong());
        assertEquals("Ärger \u266B", r.readString());
        // A flag is one byte: 1 reads as true, 0 as false.
        assertTrue(r.readBoolean());
        assertFalse(r.readBoolean());
    }

    /**
     * HostTrack.parse reads fields in a layout that depends on the host version; record writes
     * that layout, so the asserts show which wire slot lands in which field.
     */
    @Test
    public void hostTrackRecordFollowsTheHostVersion() throws Exception {
        // The cache is static and outlives a test, so it is emptied before the first parse.
        HostTrack.clearInstanceCache();
        HostTrack t = HostTrack.parse(record(1, "4.0.2", "Song"), host("4.0.2"));
        // The record's second string lands in fileName and its third in artist, while
        // getFileName() returns the last path string, not the fileName field.
        assertEquals("Song|Band|Band|Album|Rock|Comp|C:\\Music\\01 Song.mp3|remote|01 Song.mp3",
                String.join("|", t.title, t.fileName, t.artist, t.album, t.genre, t.composer, t.pathOnHost, t.pathRemote, t.getFileName()));
        assertEquals("1234|11|22|33|7", t.sizeOnHost + "|" + t.dateAdded + "|" + t.dateModified + "|" + t.bitRate + "|" + t.playCount);
        assertEquals("false true true false true true false", t.isAudible + " " + t.isUnlocked + " " + t.isVideo + " " + t.isDrm + " " + t.isItlp + " " + t.isPodcast + " " + t.isFavorite);
        // The record carries 1500 seconds, stored as 1500 × 1000 ms.
        assertEquals(1500000L, (long) t.timestampMs); // seconds on the wire
        // These come from the block written only for hosts above 2.9.9: after its first long come
        // 4, 1, 3 and 2001, then the artwork byte 1.
        assertEquals("4|1|3|2001|true", t.trackCount + "|" + t.discNumber + "|" + t.trackNumber + "|" + t.yearNumber + "|" + t.hasArtwork);
        // the client's record sends each flag once, in the order the host's record has them
        t.isPodcast = false;
        // encodeTrack writes seven flag bytes followed by 32 more bytes, so the flags sit between
        // 39 and 32 bytes from the end; clearing isPodcast shows the sixth byte follows the field,
        // not the received record.
        byte[] sent = WifiSerializer.encodeTrack(t);
        assertArrayEquals(new byte[] {0, 1, 1, 0, 1, 0, 0}, Arrays.copyOfRange(sent, sent.length - 39, sent.length - 32));

        // older hosts send fewer fields: no isItlp up to 1.3.4, no timestamp up to 1.4.2, no extras up to 2.9.9
        HostTrack old = HostTrack.parse(record(2, "1.3.4", "Old"), host("1.3.4"));
        // At 1.3.4 the record has no itlp byte, so podcast and favorite follow drm directly and
        // the timestamp stays 0; the cutoffs in record are strict, so the named version itself
        // still has the old layout.
        assertEquals("false true false 0", old.isItlp + " " + old.isPodcast + " " + old.isFavorite + " " + old.timestampMs);
        HostTrack mid = HostTrack.parse(record(3, "2.9.9", "Mid"), host("2.9.9"));
        // 2.9.9 is above both earlier cutoffs, so it has itlp and the timestamp but not the
        // extras, leaving trackCount 0.
        assertEquals("true 1500000 0", mid.isItlp + " " + mid.timestampMs + " " + mid.trackCount);

        // the first record of a key wins for the rest of the sync
        assertEquals("Song", HostTrack.parse(record(1, "4.0.2", "Renamed"), host("4.0.2")).title);
        // Only clearing the cache lets a record with key 1 replace the one parsed first.
        HostTrack.clearInstanceCache();
        assertEquals("Renamed", HostTrack.parse(record(1, "4.0.2", "Renamed"), host("4.0.2")).title);
    }

    /** The phone's Ratings.xml is rewritten from the host's tracks: a second pass finds its own songs again. */
    @Test
    public void ratingsXmlRewriteMatchesItsOwnSongs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostTrack.clearInstanceCache();
        HostTrack t = HostTrack.parse(record(5, "4.0.2", "Song"), host("4.0.2"));
        t.fileName = "Shown"; // the host's second name, which the track key does not use
        File lib = tmp.newFile("Ratings.xml");
        Files.write(lib.toPath(), "<library/>".getBytes("UTF-8"));
        // The first pass adds the song to an empty library; the second must find that entry by its
        // track key instead of adding another.
        for (int pass = 0; pass < 2; pass++) {
            Map<String, HostTrack> tracks = new HashMap<>();
            // The writer looks songs up in this map, so the key has to come from
            // SyncFileUtils.buildTrackKey.
            tracks.put(SyncFileUtils.buildTrackKey(t), t);
            File out = new File(lib + ".tmp");
            LibraryXmlWriter writer = new LibraryXmlWriter(app, out, tracks);
            // The writer is the SAX handler: parsing the current library drives it, and it writes
            // the new library to out.
            SAXParserFactory.newInstance().newSAXParser().parse(lib, writer);
            assertTrue(writer.isSucceeded());
            // The output replaces the library only after a successful pass, so the next pass reads
            // what this one wrote.
            Files.move(out.toPath(), lib.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        String xml = new String(Files.readAllBytes(lib.toPath()), "UTF-8");
        // Counting splits on "<song " gives the number of song elements; one means the second pass
        // matched the entry rather than appending.
        assertEquals(xml, 1, xml.split("<song ").length - 1);
        // The entry takes the track's title and artist, not fileName "Shown".
        assertTrue(xml, xml.contains("songName=\"Song\" artistName=\"Band\""));
        // a folder that cannot be written gives no output, not a crash
        assertNull(FileUtils.openOutput(app, new File(tmp.getRoot(), "gone/Ratings.xml.tmp"), 0, null));
    }

    /** A track record as a host of that version writes it (HTRACK). */
    static byte[] record(long key, String version, String title) throws IOException {
        // Versions are compared as codes from parseVersionCode with strict cutoffs, so a host at
        // exactly 1.3.4 writes no itlp byte; the track test checks that parse agrees.
        int v = SyncFileUtils.parseVersionCode(version);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Layout: key, six strings, three longs, three path strings, size, four flag bytes, then
        // the parts gated by version.
        o.write(WifiSerializer.encodeLong(key));
        for (String s : new String[] {title, "Band", "Band", "Album", "Rock", "Comp"}) o.write(WifiSerializer.encodeString(s));
        for (long l : new long[] {11, 22, 33}) o.write(WifiSerializer.encodeLong(l));
        for (String s : new String[] {"C:\\Music\\01 Song.mp3", "remote", "01 Song.mp3"}) o.write(WifiSerializer.encodeString(s));
        o.write(WifiSerializer.encodeLong(1234));
        o.write(new byte[] {0, 1, 1, 0}); // audible, unlocked, video (checked), drm
        if (v > SyncFileUtils.parseVersionCode("1.3.4")) o.write(1); // itlp
        o.write(new byte[] {1, 0}); // podcast, favorite
        // The first of these four longs is the play count, 7.
        for (long l : new long[] {7, 0, 0, 0}) o.write(WifiSerializer.encodeLong(l));
        // Seconds on the wire, which parse turns into 1500000 ms.
        if (v > SyncFileUtils.parseVersionCode("1.4.2")) o.write(WifiSerializer.encodeLong(1500));
        // Only hosts above 2.9.9 add five longs, an artwork byte and a trailing long.
        if (v > SyncFileUtils.parseVersionCode("2.9.9")) {
            for (long l : new long[] {1234, 4, 1, 3, 2001}) o.write(WifiSerializer.encodeLong(l));
            o.write(1);
            o.write(WifiSerializer.encodeLong(0));
        }
        return o.toByteArray();
    }

    static HostInfo host(String version) {
        return new HostInfo("iSyncrWiFi " + version + ":pc:127.0.0.1:1234:Lib");
    }

    @Test
    public void versionGates() throws Exception {
        Application app = RuntimeEnvironment.getApplication(); // the app is 4.0.2
        HostInfo h = new HostInfo("iSyncrWiFi 4.0.2:pc:10.0.0.5,127.0.0.1:5000:My Lib");
        // The IP field is split at commas and keeps their order; the port and library name follow
        // it.
        assertEquals("pc|[10.0.0.5, 127.0.0.1]|5000|My Lib", h.getHostname() + "|" + h.getIPs() + "|" + h.getPort() + "|" + h.getHostLibraryName());
        // A prefix other than iSyncrWiFi leaves the library name empty.
        assertEquals("", new HostInfo("SomeOtherServer 4.0.2:pc:10.0.0.5:5000:Lib").getHostLibraryName());
        // validate returns quietly for an accepted host and throws CustomException otherwise;
        // 4.0.2 and 3.0.0 pass, while a newer host and one at 2.9.9 fail with different location
        // codes.
        h.validate(app);
        host("3.0.0").validate(app);
        assertEquals(47, validateFails(host("4.0.3")).mLocation); // newer than the app
        CustomException old = validateFails(host("2.9.9"));
        assertEquals(48, old.mLocation);
        assertEquals(8, old.mClass);

        // the feature gates are strict: a 4.0.2 host lists with 17/19 but takes the plain password
        assertTrue(VersionChecks.isNewerThan4_0_1(host("4.0.2")));
        assertFalse(VersionChecks.isNewerThan4_0_2(host("4.0.2")));
        assertFalse(VersionChecks.isNewerThan4_0_1(host("4.0.1.9")));
        assertTrue(VersionChecks.isNewerThan2_9_9(host("3.0.0")));
    }

    /**
     * Returns the exception validate throws so its codes can be checked, and fails the test if the
     * host is accepted.
     */
    static CustomException validateFails(HostInfo h) {
        try {
            h.validate(RuntimeEnvironment.getApplication());
        } catch (CustomException e) {
            return e;
        }
        throw new AssertionError("accepted " + h.getVersion());
    }

    /**
     * Downloads one 1,000,000-byte track through WifiSyncClient from a DesktopHost that cuts the
     * connection partway, and checks that the saved file matches the source byte for byte.
     */
    @Test
    public void interruptedDownloadResumes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is reported mounted and its root, read from the scanner's private static field,
        // gets StatFs numbers before StorageConfig.reset, so the scan finds a volume with free
        // space.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = new File((String) ReflectionHelpers.getStaticField(StorageVolumeScanner.class, "externalRoot"));
        root.mkdirs();
        ShadowStatFs.registerStats(root, 100000, 50000, 50000);
        StorageConfig.reset(app);
        File library = tmp.newFolder("Library");
        File song = new File(library, "playlists/Road/Band A - Long.mp3");
        song.getParentFile().mkdirs();
        // a 16 MB memory class gives the client a 335544-byte buffer: the file takes three reads
        org.robolectric.Shadows.shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setMemoryClass(16);
        byte[] data = new byte[1000000];
        // Adding i / 251 keeps the pattern from repeating every 256 bytes, so a chunk written at
        // the wrong offset changes the file.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7 + i / 251);
        try (FileOutputStream out = new FileOutputStream(song)) { out.write(data); }
        DesktopHost desktop = new DesktopHost(library);
        // start returns the port the host listens on.
        int port = desktop.start();
        ISyncrWiFiService service = Robolectric.buildService(ISyncrWiFiService.class).create().get();
        try {
            // getServerVersion asks the host at that address for its advertisement string, which
            // becomes the full HostInfo the client needs.
            HostInfo h = new HostInfo(WifiSyncClient.getServerVersion(app, new HostInfo("127.0.0.1", String.valueOf(port))));
            WifiSyncClient client = new WifiSyncClient(h, service, StorageConfig.loadScanResult(app));
            // Three reads, traced: 2 × 335544 = 671088 < 1000000 ≤ 3 × 335544 = 1006632.
            assertEquals(335544, ((byte[]) ReflectionHelpers.getField(client, "buffer")).length);
            HostTrack.clearInstanceCache();
            List<?> tracks = client.getPlaylist(new Playlist("Road"));
            assertEquals(1, tracks.size());
            HostTrack t = (HostTrack) tracks.get(0);
            // 700000 lies between 671088 and 1006632, so the drop falls in the third read.
            desktop.dropNextFileAfter(700000); // the link drops in the third read: the next pass asks for the rest
            // A single pushTrack call must end with the full file despite the drop.
            client.pushTrack(t, 1, 1, PlaylistSyncDrive.Default, 0);
            File got = new File(root, "syncr/Band A/Road/Band A - Long.mp3");
            assertArrayEquals(data, Files.readAllBytes(got.toPath()));
            // The track now resolves as present on the default drive.
            assertEquals(TrackOnDisk.Yes, t.resolveOnDisk(app, PlaylistSyncDrive.Default, false, StorageConfig.loadScanResult(app)).status);
        } finally {
            // Stopped in finally so a failed assert leaves no listening host or live service for
            // the next test.
            desktop.stop();
            service.onDestroy();
        }
    }

    /**
     * Joins byte arrays in order to lay out buffers of several values.
     */
    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) o.write(p, 0, p.length);
        return o.toByteArray();
    }
}
