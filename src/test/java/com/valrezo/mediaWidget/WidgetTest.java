/*
 * Drives the media widgets end to end on a simulated phone. The phone has a stub media provider
 * with two songs of one album, a stub player, widget views rendered through WidgetHostShadow, and
 * a Phone that delivers broadcasts and runs service starts. Each test acts through the configure
 * activity, a broadcast, a widget click or a binder call, then calls phone.run(). That lets every
 * resulting broadcast and service start settle before the test checks the rendered views, the stub
 * player's static fields or the stored ratings.
 */
package com.valrezo.mediaWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrezo.MusicMonitor2.SongIdentifier;
import com.valrezo.iSyncr.DrawableIds;
import com.valrezo.iSyncr.IdRes;
import com.valrezo.iSyncr.LayoutIds2;
import com.valrezo.iSyncr.TrackDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import com.valrezo.shared.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import stub.media.MediaProviderStub;
import stub.phone.WidgetHostShadow;
import stub.player.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class WidgetTest {
    Application app;
    Phone phone;
    ShadowAppWidgetManager widgets;
    /**
     * Media provider id of the song First, used to identify it in the track broadcast.
     */
    long first;
    File root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The provider is registered before storage and songs, since song() inserts rows through
        // it. Storage comes before the songs because it empties the root.
        MediaProviderStub.register();
        root = Phone.storage();
        first = song("First", "Artist A", "Album A", 200000);
        song("Second", "Artist A", "Album A", 180000);
        // The Phone is built after the player install and before any test action, so its static
        // reset precedes every service start.
        MusicPlayer.install();
        phone = new Phone();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        // Destroys every service started during the test so none carries into the next.
        phone.shutdown();
    }

    long song(String title, String artist, String album, long duration) throws Exception {
        return Phone.song(root, title, artist, album, duration);
    }

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    static int image(View widget, int id) {
        // Reads ImageView's private mResource field, which holds the resource id set on the view,
        // to compare with DrawableIds.
        return (Integer) ReflectionHelpers.getField((ImageView) widget.findViewById(id), "mResource");
    }

    /** What the user does on placing a widget: picks the one player in the configure activity. */
    void pickPlayer() {
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        // With one player installed, setup alone completes the choice, as widgetsDrawCurrentTrack
        // asserts, so no dialog is tapped.
        Robolectric.buildActivity(ActivitySelectMusicPlayer.class, configure).setup();
    }

    void click(int widget, int view) throws Exception {
        // The click fires the view's pending intent. run() then lets the app handle it and redraw
        // before the caller reads the view.
        widgets.getViewFor(widget).findViewById(view).performClick();
        phone.run();
    }

    /** Job 1: the picker selects the one player; placed widgets draw the track a player broadcast reported. */
    @Test
    public void widgetsDrawCurrentTrack() throws Exception {
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        Activity picker = Robolectric.buildActivity(ActivitySelectMusicPlayer.class, configure).setup().get();
        // With exactly one player the picker finishes OK at once and stores that player's package.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(MusicPlayer.PACKAGE, PreferenceManager.getDefaultSharedPreferences(app).getString("wifisleeppolicyshadow", ""));

        // One widget of each size. run() handles the updates their creation triggers.
        int small = widgets.createWidget(MediaAppWidgetProviderOneByFour.class, LayoutIds2.widget_one_by_four);
        int normal = widgets.createWidget(MediaAppWidgetProviderNormal.class, LayoutIds2.widget_normal);
        int big = widgets.createWidget(MediaAppWidgetProviderBig.class, LayoutIds2.widget_big);
        phone.run();
        // Before any track is reported, the big widget shows No track in its artist line.
        assertEquals("No track", text(widgets.getViewFor(big), IdRes.artist));

        // setPackage limits delivery to this app. The bundle describes First with the id and path
        // setUp created.
        app.sendBroadcast(new Intent("com.valrezo.rating.Track_Changed").setPackage(app.getPackageName()).putExtras(Track.buildTrackBundle(
                "First", "Artist A", "Album A", new SongIdentifier(first, false), -1, 200000L, Track.PLAYSTATE_START, Track.DEFAULT_TYPE, new File(root, "Music/Artist A/Album A/First.mp3").getPath(), 0)));
        phone.run();
        // Only the normal and big layouts are checked for text; the one-by-four layout is checked
        // for icons.
        for (int id : new int[] {normal, big}) {
            View w = widgets.getViewFor(id);
            assertEquals("First", text(w, IdRes.title));
            assertEquals("Artist A", text(w, IdRes.artist));
            assertEquals("Album A", text(w, IdRes.album));
        }
        View w = widgets.getViewFor(small);
        // Pause icon because the broadcast reported playback start; star1 off because First has no
        // rating yet.
        assertEquals(DrawableIds.pause, image(w, IdRes.play_pause));
        assertEquals(DrawableIds.star_off, image(w, IdRes.star1));
        // Artwork is written to the files folder, and the normal widget's image is set by a Uri
        // with this authority and loads a drawable.
        assertTrue(new File(app.getFilesDir(), "artwork").length() > 0);
        ImageView artwork = (ImageView) widgets.getViewFor(normal).findViewById(IdRes.artwork);
        assertEquals("com.valrezo.iSyncrLite.WidgetProvider", ((Uri) ReflectionHelpers.getField(artwork, "mUri")).getAuthority());
        assertNotNull(artwork.getDrawable());
    }

    /** Job 2: play/pause, next and previous reach the player as media keys; launch opens it. */
    @Test
    public void buttonsControlPlayer() throws Exception {
        pickPlayer();
        int big = widgets.createWidget(MediaAppWidgetProviderBig.class, LayoutIds2.widget_big);
        phone.run();
        // The first play_pause starts the stub player, and the track it reports is First.
        click(big, IdRes.play_pause);
        assertTrue(MusicPlayer.playing);
        assertEquals("First", text(widgets.getViewFor(big), IdRes.title));
        assertEquals(DrawableIds.pause, image(widgets.getViewFor(big), IdRes.play_pause));
        // Next and previous step between the album's two songs, and each report redraws the title.
        click(big, IdRes.next);
        assertEquals("Second", text(widgets.getViewFor(big), IdRes.title));
        click(big, IdRes.previous);
        assertEquals("First", text(widgets.getViewFor(big), IdRes.title));
        click(big, IdRes.play_pause);
        assertEquals(false, MusicPlayer.playing);
        assertEquals(DrawableIds.play, image(widgets.getViewFor(big), IdRes.play_pause));

        // launch_player starts the player's activity. Robolectric only records that start, so the
        // activity is built here from the recorded intent.
        click(big, IdRes.launch_player);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(MusicPlayer.PACKAGE, MusicPlayer.PlayerActivity.class.getName()), launch.getComponent());
        Activity player = Robolectric.buildActivity(MusicPlayer.PlayerActivity.class, launch).setup().get();
        // The player shows its state as the text of its first content view: paused on First after
        // the second play_pause.
        assertEquals("Paused First", ((TextView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    /** Job 3: a star rates the current track in the library database and DeltaRatings.xml, and is drawn. */
    @Test
    public void starRatesCurrentTrack() throws Exception {
        pickPlayer();
        int big = widgets.createWidget(MediaAppWidgetProviderBig.class, LayoutIds2.widget_big);
        phone.run();
        click(big, IdRes.play_pause);
        // Play comes first so there is a current track to rate.
        click(big, IdRes.star4);
        View w = widgets.getViewFor(big);
        // star4 on and star5 off check the edge of a rating of 4.
        assertEquals(DrawableIds.star_on, image(w, IdRes.star4));
        assertEquals(DrawableIds.star_off, image(w, IdRes.star5));
        String path = new File(root, "Music/Artist A/Album A/First.mp3").getPath();
        // acquire and release bracket the database use; finally releases even when the assertion
        // fails.
        TrackDatabase.acquire();
        try {
            assertEquals(4, TrackDatabase.getRatingByPath(app, path));
        } finally {
            TrackDatabase.release();
        }
        String delta = new String(Files.readAllBytes(new File(root, "syncr/DeltaRatings.xml").toPath()), "UTF-8");
        assertTrue(delta, delta.contains("songName=\"First\" artistName=\"Artist A\" albumName=\"Album A\" rating=\"4\""));
        // The private DRatings.xml holds the same text as DeltaRatings.xml on storage.
        assertEquals(delta, new String(Files.readAllBytes(new File(app.getFilesDir(), "DRatings.xml").toPath()), "UTF-8"));
    }

    /** Job 4: shuffle and repeat go round through the player's binder and are redrawn. */
    @Test
    public void shuffleAndRepeatGoRound() throws Exception {
        pickPlayer();
        int big = widgets.createWidget(MediaAppWidgetProviderBig.class, LayoutIds2.widget_big);
        phone.run();
        click(big, IdRes.play_pause);
        // The update that first shows a track after "No track" does not ask the player.
        assertEquals(View.GONE, widgets.getViewFor(big).findViewById(IdRes.shuffle).getVisibility());
        // The update for Second does ask the player, so shuffle shows with both modes off.
        click(big, IdRes.next);
        View w = widgets.getViewFor(big);
        assertEquals(View.VISIBLE, w.findViewById(IdRes.shuffle).getVisibility());
        assertEquals(DrawableIds.shuffle_off, image(w, IdRes.shuffle));
        assertEquals(DrawableIds.repeat_off, image(w, IdRes.repeat));

        click(big, IdRes.shuffle);
        assertEquals(1, MusicPlayer.shuffle);
        assertEquals(DrawableIds.shuffle_on, image(widgets.getViewFor(big), IdRes.shuffle));
        // Repeat clicks step the mode 0 to 2, 2 to 1 and 1 back to 0, with icons all, one and off
        // in that order.
        int[] repeats = {2, 1, 0};
        int[] icons = {DrawableIds.repeat_all, DrawableIds.repeat_one, DrawableIds.repeat_off};
        for (int i = 0; i < 3; i++) {
            click(big, IdRes.repeat);
            assertEquals(repeats[i], MusicPlayer.repeat);
            assertEquals(icons[i], image(widgets.getViewFor(big), IdRes.repeat));
        }
        // Repeat clicks leave shuffle at 1.
        assertEquals(1, MusicPlayer.shuffle);
        click(big, IdRes.shuffle);
        assertEquals(0, MusicPlayer.shuffle);
        assertEquals(DrawableIds.shuffle_off, image(widgets.getViewFor(big), IdRes.shuffle));

        // A player whose service never answers the bind gives no mode, in bounded time.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(false);
        // A fresh service is built after the change, so its bind is no longer answered at once.
        RatingsHandlerRetrieverService service = Robolectric.buildService(RatingsHandlerRetrieverService.class).create().get();
        // getRemoteState runs on its own thread so the test thread can wait at most 20 seconds.
        // Past that, get throws TimeoutException, which fails the test instead of hanging it.
        FutureTask<Integer> mode = new FutureTask<>(service::getRemoteState);
        new Thread(mode).start();
        assertNull(mode.get(20, TimeUnit.SECONDS));
    }

    /** Job 5: another app binds the ratings service, sets a rating and reads it back. */
    @Test
    public void otherAppSetsAndReadsRating() throws Exception {
        // onBind is called directly, so the binder is local and each transact runs synchronously.
        IBinder binder = Robolectric.buildService(RatingsHandlerRetrieverService.class).create().get().onBind(new Intent());
        // Before any set, reading First gives 0.
        assertEquals(0, call(binder, 2, "First", "Artist A", "Album A", -1));
        call(binder, 1, "First", "Artist A", "Album A", 3);
        // run() handles whatever the set started before the rating is read back.
        phone.run();
        assertEquals(3, call(binder, 2, "First", "Artist A", "Album A", -1));
        // A title with no stored rating reads as 0.
        assertEquals(0, call(binder, 2, "Nothing", "Artist A", "Album A", -1));
    }

    /** A client's transaction on the ISyncrService binder: code 1 sets, code 2 reads. */
    static int call(IBinder binder, int code, String track, String artist, String album, int rating) throws Exception {
        // Parcels come from the pool and go back in finally, even when transact or readException
        // throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token comes first, then track, artist and album. The rating is
            // appended only for code 1.
            data.writeInterfaceToken("com.valrezo.mediaWidget.ISyncrServiceInterface");
            data.writeString(track);
            data.writeString(artist);
            data.writeString(album);
            if (code == 1) {
                data.writeInt(rating);
            }
            binder.transact(code, data, reply, 0);
            // readException rethrows an exception the service wrote into the reply. Otherwise code
            // 2 returns the rating read from the reply and code 1 returns 0.
            reply.readException();
            return code == 2 ? reply.readInt() : 0;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
