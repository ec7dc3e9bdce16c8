// Stands in for a music-player app, for runs and tests only: the stock player package
// "com.android.music" that the app knows as AndroidMusicInfo. It plays the audio rows of the media
// provider in _id order. Its parts, as the app reaches them:
//  - MediaButtonReceiver takes the MEDIA_BUTTON key events the widget buttons send (play/pause,
//    next, previous) and, like the stock player, broadcasts com.android.music.metachanged or
//    playstatechanged with the extras id, track, artist, album and playing;
//  - PlayerActivity is its launcher activity (shows the current track);
//  - PlaybackService is the service the app binds for this player (AndroidMusicInfo.getServiceIntent)
//    and answers com.valrezo.remote.RatingService: getRatingCount/setRatingCount read and write the
//    shuffle mode (0 off, 1 on, 2 auto), getRating/setRating the repeat mode (0 off, 1 one, 2 all).
// install() registers the three with Robolectric's package manager, the receiver with the
// application and the service's binder for bindService.
package stub.player;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.TextView;

import com.valrezo.remote.RatingServiceStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

public class MusicPlayer {
    public static final String PACKAGE = "com.android.music";
    public static final String SERVICE = "com.android.music.MediaPlaybackService";

    public static int position = -1;
    public static boolean playing = false;
    public static int shuffle = 0;
    public static int repeat = 0;

    /** Installs the player in the current Robolectric test, stopped, shuffle and repeat off. */
    public static void install() {
        position = -1;
        playing = false;
        shuffle = 0;
        repeat = 0;
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.nonLocalizedLabel = "Music";
        pm.installPackage(info);

        ComponentName activity = new ComponentName(PACKAGE, PlayerActivity.class.getName());
        pm.addActivityIfNotPresent(activity).nonLocalizedLabel = "Music";
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(activity, launcher);

        ComponentName receiver = new ComponentName(PACKAGE, MediaButtonReceiver.class.getName());
        pm.addReceiverIfNotPresent(receiver).nonLocalizedLabel = "Music";
        pm.addIntentFilterForReceiver(receiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        app.registerReceiver(new MediaButtonReceiver(), new IntentFilter(Intent.ACTION_MEDIA_BUTTON));

        ComponentName service = new ComponentName(PACKAGE, SERVICE);
        pm.addServiceIfNotPresent(service);
        IBinder binder = Robolectric.buildService(PlaybackService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service), service, binder);
    }

    /** Title, artist, album, _id of the row at the position, or null. */
    static String[] current(Context context) {
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"title", "artist", "album", "_id"}, null, null, "_id")) {
            if (c == null || c.getCount() == 0) {
                return null;
            }
            position = Math.floorMod(position, c.getCount());
            c.moveToPosition(position);
            return new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
        }
    }

    static void notifyChange(Context context, String what) {
        String[] row = current(context);
        if (row == null) {
            return;
        }
        Intent i = new Intent(PACKAGE + "." + what);
        i.putExtra("id", Long.parseLong(row[3]));
        i.putExtra("track", row[0]);
        i.putExtra("artist", row[1]);
        i.putExtra("album", row[2]);
        i.putExtra("playing", playing);
        context.sendBroadcast(i);
    }

    public static class MediaButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (key == null || key.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            switch (key.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (position < 0) {
                        position = 0;
                        playing = true;
                        notifyChange(context, "metachanged");
                    } else {
                        playing = !playing;
                        notifyChange(context, "playstatechanged");
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    position = Math.max(position, 0) + (key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT ? 1 : -1);
                    playing = true;
                    notifyChange(context, "metachanged");
                    break;
                default:
                    break;
            }
        }
    }

    public static class PlayerActivity extends Activity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            TextView text = new TextView(this);
            String[] row = position < 0 ? null : current(this);
            text.setText(row == null ? "Stopped" : (playing ? "Playing " : "Paused ") + row[0]);
            setContentView(text);
        }
    }

    public static class PlaybackService extends Service {
        private final IBinder binder = new RatingServiceStub() {
            @Override
            public int getRatingCount() {
                return shuffle;
            }

            @Override
            public void setRatingCount(int value) {
                shuffle = value;
            }

            @Override
            public int getRating() {
                return repeat;
            }

            @Override
            public void setRating(int value) {
                repeat = value;
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };

        @Override
        public IBinder onBind(Intent intent) {
            return binder;
        }
    }
}
