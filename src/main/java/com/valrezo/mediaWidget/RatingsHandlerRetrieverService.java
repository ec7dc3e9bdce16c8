/*
 * Intent service behind the rating widgets. Widget providers start it, and each intent is handled
 * under a partial wake lock by a MediaWidgetUpdater created in onCreate, while bound clients get a
 * RatingCallback. It also talks to whichever player AppUtils.getAlternativeReceiver reports: each
 * remote get or set method picks a connection class by PlayerInfo subtype, binds to the player's
 * service intent and waits in bindForResult for up to 5 s. Local ratings come from TrackDatabase
 * by path or by tags, each lookup bracketed by acquire and release, and new ratings go out through
 * RatingsSync.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.valrezo.iSyncr.AppUtils;
import com.valrezo.iSyncr.Log2;
import com.valrezo.iSyncr.TrackDatabase;
import com.valrezo.mediaWidget.model.AndroidMusicInfo;
import com.valrezo.mediaWidget.model.AospMusicInfo;
import com.valrezo.mediaWidget.model.GoogleMusicInfo;
import com.valrezo.mediaWidget.model.HtcMusicPlayerInfo;
import com.valrezo.mediaWidget.model.PackagePlayerInfo;
import com.valrezo.mediaWidget.model.PlayerInfo;
import com.valrezo.mediaWidget.model.SamsungMusicInfo;
import com.valrezo.shared.Track;
import com.valrezo.tools.ServiceHelpers.JRTIntentService;

public class RatingsHandlerRetrieverService extends JRTIntentService {

    /**
     * Created in onCreate and finalized in onDestroy; every handled intent goes through it.
     */
    private MediaWidgetUpdater updater = null;
    /**
     * A single callback instance, returned to every client that binds.
     */
    private final ISyncrServiceStub binder = new RatingCallback(this);

    public RatingsHandlerRetrieverService() {
        super("Ratings", false);
    }

    @Override
    public void onCreate() {
        updater = new MediaWidgetUpdater(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        updater.finalize();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            PowerManager.WakeLock wl = null;
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "iSyncr");
            }

            if (wl != null) {
                // Acquired before the update and released in finally, so an updater that throws
                // cannot keep the device awake.
                wl.setReferenceCounted(true);
                wl.acquire();
            }

            try {
                updater.handleIntent(intent);
            } catch (Exception e) {
                // whatever happens, the wake lock is released below
            } finally {
                if (wl != null) {
                    wl.release();
                }
            }
        }
    }

    @Override
    public IBinder onBindIntent(Intent arg0) {
        return binder;
    }

    @Override
    public boolean onUnbindIntent(Intent intent) {
        return false;
    }

    // binds to the service and busy-waits until the connection has produced its result, or for
    // at most 5 s, after which the result is null
    public Object bindForResult(Intent aintent, BoundServiceConnection cb, int i) {
        Object result = null;
        try {
            // A false return from bindService, or a SecurityException, skips the wait and yields
            // null.
            if (bindService(aintent, cb, i)) {
                long deadline = System.currentTimeMillis() + 5000;
                // Polls cb.connected every 10 ms; an interrupt only cuts one sleep short, and the
                // loop keeps going until the connection reports in or the deadline passes.
                while (!cb.connected && System.currentTimeMillis() < deadline) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ignored) {
                        // ignore it
                    }
                }
                // Read after the wait whether or not the connection finished, so a timeout returns
                // whatever cb.service holds then, possibly null.
                result = cb.service;
            }
        } catch (SecurityException ignored) {
            // no permissions
        }
        return result;
    }

    /**
     * Returns null when no PlayerInfo subtype matches or binding gives nothing back. The branches
     * are exclusive, so at most one connection is made, and the cast expects that connection's
     * result to be an Integer.
     */
    public Integer getRemoteRating() {
        PlayerInfo pi = AppUtils.getAlternativeReceiver(this);
        Integer result = null;

        if (pi instanceof PackagePlayerInfo) {
            RatingCountRetriever cb = new RatingCountRetriever(this, this);
            result = (Integer) bindForResult(pi.getServiceIntent(), cb, Context.BIND_AUTO_CREATE);
        } else if (pi instanceof AndroidMusicInfo || pi instanceof GoogleMusicInfo) {
            RatingReader cb = new RatingReader(this, this);
            result = (Integer) bindForResult(pi.getServiceIntent(), cb, Context.BIND_AUTO_CREATE);
        } else if (pi instanceof HtcMusicPlayerInfo) {
            LegacyRatingReader cb = new LegacyRatingReader(this, this);
            result = (Integer) bindForResult(pi.getServiceIntent(), cb, Context.BIND_AUTO_CREATE);
        } else if (pi instanceof SamsungMusicInfo) {
            RatingSupportChecker cb = new RatingSupportChecker(this, this);
            result = (Integer) bindForResult(pi.getServiceIntent(), cb, Context.BIND_AUTO_CREATE);
        } else if (pi instanceof AospMusicInfo) {
            LegacySupportChecker cb = new LegacySupportChecker(this, this);
            result = (Integer) bindForResult(pi.getServiceIntent(), cb, Context.BIND_AUTO_CREATE);
        }
        return result;
    }

    /**
     * These are separate ifs, so a PlayerInfo matching more than one type would be written through
     * each matching connection, each with its own wait of up to 5 s. The writers return null, so
     * nothing is read back.
     */
    public void updateRemoteRating(int rating) {
        PlayerInfo pi = AppUtils.getAlternativeReceiver(this);
        if (pi instanceof PackagePlayerInfo) {
            ItemRatingWriter cb = new ItemRatingWriter(this, this, rating);
            bindForResult(pi.getServiceIntent(), cb, Context.BIND_AUTO_CREATE);
        }

        if (pi instanceof AndroidMusicInfo || pi instanceof GoogleMusicInfo) {
            LegacyItemWriter cb = new LegacyItemWriter(this, this, rating);
            bindForResult(pi.getServiceIntent(), cb, Context.BIND_AUTO_CREATE);
        }

        if (pi instanceof HtcMusicPlayerInfo) {
            ItemDeleter cb = new ItemDeleter(this, this, rating);
            bindForResult(pi.getServiceIntent(), cb, Context.BIND_AUTO_CREATE);
        }

        if (pi instanceof SamsungMusicInfo) {
            RatingsServiceTask cb = new RatingsServiceTask(this, this);
            bindForResult(pi.getServiceIntent(), cb, Context.BIND_AUTO_CREATE);
        }

        if (pi instanceof AospMusicInfo) {
            RatingToggleRetriever cb = new RatingToggleRetriever(this, this);
            bindForResult(pi.getServiceIntent(), cb, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Same dispatch shape as getRemoteRating but with its own connection classes; null when
     * nothing matches or binding yields nothing.
     */
    public Integer getRemoteState() {
        PlayerInfo pi = AppUtils.getAlternativeReceiver(this);
        Integer result = null;
        if (pi instanceof PackagePlayerInfo) {
            SecondaryRatingRetriever cb = new SecondaryRatingRetriever(this, this);
            result = (Integer) bindForResult(pi.getServiceIntent(), cb, Context.BIND_AUTO_CREATE);

        } else if (pi instanceof AndroidMusicInfo || pi instanceof GoogleMusicInfo) {
            AndroidRatingRetriever cb = new AndroidRatingRetriever(this, this);
            result = (Integer) bindForResult(pi.getServiceIntent(), cb, Context.BIND_AUTO_CREATE);

        } else if (pi instanceof HtcMusicPlayerInfo) {
            AltRatingRetriever cb = new AltRatingRetriever(this, this);
            result = (Integer) bindForResult(pi.getServiceIntent(), cb, Context.BIND_AUTO_CREATE);

        } else if (pi instanceof SamsungMusicInfo) {
            BinderRatingRetriever cb = new BinderRatingRetriever(this, this);
            result = (Integer) bindForResult(pi.getServiceIntent(), cb, Context.BIND_AUTO_CREATE);

        } else if (pi instanceof AospMusicInfo) {
            SyncRatingRetriever cb = new SyncRatingRetriever(this, this);
            result = (Integer) bindForResult(pi.getServiceIntent(), cb, Context.BIND_AUTO_CREATE);

        }
        return result;
    }

    /**
     * Separate ifs as in updateRemoteRating; the last two types send the value through
     * toLocalMode, so a rating of 0 reaches the player as 2.
     */
    public void setRemoteState(int rating) {
        PlayerInfo pi = AppUtils.getAlternativeReceiver(this);
        if (pi instanceof PackagePlayerInfo) {
            RatingSetter cb = new RatingSetter(this, this, rating);
            bindForResult(pi.getServiceIntent(), cb, Context.BIND_AUTO_CREATE);
        }

        if (pi instanceof AndroidMusicInfo || pi instanceof GoogleMusicInfo) {
            RatingRemover cb = new RatingRemover(this, this, rating);
            bindForResult(pi.getServiceIntent(), cb, Context.BIND_AUTO_CREATE);
        }

        if (pi instanceof HtcMusicPlayerInfo) {
            RatingUpdater cb = new RatingUpdater(this, this, rating);
            bindForResult(pi.getServiceIntent(), cb, Context.BIND_AUTO_CREATE);
        }

        if (pi instanceof SamsungMusicInfo) {
            RatingWriter cb = new RatingWriter(this, this, rating);
            bindForResult(pi.getServiceIntent(), cb, Context.BIND_AUTO_CREATE);
        }

        if (pi instanceof AospMusicInfo) {
            LegacyRatingWriter cb = new LegacyRatingWriter(this, this, rating);
            bindForResult(pi.getServiceIntent(), cb, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Maps 0 to 2, 1 to 1 and every other value, negatives included, to 0; for example 3 gives 0.
     * The initial 2 is replaced in every branch.
     */
    static int toRemoteMode(int mode) {
        int rate = 2;
        switch (mode) {
            case 0:
                rate = 2;
                break;
            case 1:
                rate = 1;
                break;
            default:
                rate = 0;
                break;
        }
        return rate;
    }

    /**
     * Gives the same results as toRemoteMode: 0 gives 2, 1 gives 1, anything else 0. RatingWriter
     * and LegacyRatingWriter apply it before calling setVolume.
     */
    static int toLocalMode(int mode) {
        int rate = 2;
        switch (mode) {
            case 0:
                rate = 2;
                break;
            case 1:
                rate = 1;
                break;
            default:
                rate = 0;
                break;
        }
        return rate;
    }

    /**
     * Tries three sources and stops at the first that is not -1: the rating stored on the Track, a
     * database lookup by song path, then a lookup by title, artist and album. For example, a track
     * with rating -1 and path "Unknown" skips the path step and goes straight to the tags. s and
     * its song path must be non-null, since both are dereferenced.
     */
    public long getTrackRating(Track s) {
        if (s.getRating() != -1) {
            return s.getRating();
        }
        long rating = -1;
        if (s.getSongPath().length() > 0 && !s.getSongPath().equals("Unknown")) {
            rating = getRatingByPath(s.getSongPath());
            if (rating != -1) {
                return rating;
            }
        }

        // The tag lookup needs all three tags; with any missing, -1 is returned.
        if (s.getRating() == -1 && s.getTrackTitle() != null && s.getAlbum() != null
                && s.getArtist() != null) {
            rating = getRatingByTags(s.getTrackTitle(), s.getArtist(), s.getAlbum(), this);
        }

        return rating;
    }

    private long getRatingByPath(String songPath) {
        long rating = -1;
        // Every database read is bracketed this way, with release in finally so a throwing query
        // does not leave TrackDatabase held.
        TrackDatabase.acquire();
        try {
            rating = TrackDatabase.getRatingByPath(this, songPath);
        } finally {
            TrackDatabase.release();
        }
        return rating;
    }

    /**
     * Shared by getTrackRating and RatingCallback.getValue, with the same acquire and release
     * bracketing as getRatingByPath.
     */
    final long getRatingByTags(String songName, String artist, String album, Context context) {
        long rating = -1;
        TrackDatabase.acquire();
        try {
            rating = TrackDatabase.getRatingByMetadata(this, songName, artist, album);
        } finally {
            TrackDatabase.release();
        }
        return rating;
    }

    /**
     * A null track is only logged. A rating is sent only when it lies in 0 to 5 and differs from
     * the track's current value; for example 3 on a track already rated 3, or 6, is dropped
     * silently.
     */
    public void setTrackRating(Track track, long rating) {
        if (track == null) {
            Log2.log("Can't update null track");
            return;
        }
        if (rating == track.getRating() || rating <= -1 || rating >= 6) {
            // skip it
        } else {
            // Unlike RatingCallback.setValue, this passes the track's path and persistent id along
            // with the tags.
            RatingsSync.sendRating(this, rating, track.getTrackTitle(), track.getArtist(), track.getAlbum(),
                    track.getSongPath(), track.getPersistentID());
        }
    }

}
